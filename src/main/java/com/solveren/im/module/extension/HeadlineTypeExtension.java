/*
 * Smack packet extension wrapping one type string in a headlineType element.
 */
package com.solveren.im.module.extension;

public class HeadlineTypeExtension implements org.jivesoftware.smack.packet.PacketExtension {

    public String type = "";

    public String getType() {
        return type;
    }

    // Smack's introspection parser sets each child element through these setters.
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("headlineType")
                .append(" xmlns='").append("http://www.solveren.com/headline-type").append("'>");

        // The type child is always written, so the default empty string gives <type></type> and a
        // null set through setType gives the text null; the value is appended as-is.
        buf.append("<type>").append(type).append("</type>");
        buf.append("</").append("headlineType").append(">");
        return buf;
    }

    @Override
    public String getElementName() {
        return "headlineType";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/headline-type";
    }

}
