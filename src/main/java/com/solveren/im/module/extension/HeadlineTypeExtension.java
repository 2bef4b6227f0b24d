package com.solveren.im.module.extension;

public class HeadlineTypeExtension implements org.jivesoftware.smack.packet.e {

    public String type = "";

    public String getType() {
        return type;
    }

    @Override
    public CharSequence a() {
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("headlineType")
                .append(" xmlns='").append("http://www.solveren.com/headline-type").append("'>");

        buf.append("<type>").append(type).append("</type>");
        buf.append("</").append("headlineType").append(">");
        return buf;
    }

    @Override
    public String b() {
        return "headlineType";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/headline-type";
    }

}
