package com.solveren.im.module.extension;

import android.text.TextUtils;

public class ExtraExtension implements org.jivesoftware.smack.packet.e {

    public String type = "";
    public String roomName = "";
    public String isPersistent = "";
    public String extra = "";
    public String roomType;
    public String extraId;

    @Override
    public CharSequence a() {
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("extra")
                .append(" xmlns='").append("http://www.solveren.com/message-extra").append("'>");

        /** type */
        if (!TextUtils.isEmpty(type)){
            buf.append("<type>").append(type).append("</type>");
        }

        /** roomName */
        if (!TextUtils.isEmpty(roomName)){
            buf.append("<roomName>").append(roomName).append("</roomName>");
        }

        /** isPersistent */
        if (!TextUtils.isEmpty(isPersistent)){
            buf.append("<isPersistent>").append(isPersistent).append("</isPersistent>");
        }

        /** extra */
        if (!TextUtils.isEmpty(extra)){
            buf.append("<extra>").append(extra).append("</extra>");
        }

        /** roomType */
        if (!TextUtils.isEmpty(roomType)){
            buf.append("<roomtype>").append(roomType).append("</roomtype>");
        }

        buf.append("</").append("extra").append(">");
        return buf;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getExtraId() {
        return extraId;
    }

    public String getType() {
        return type;
    }

    @Override
    public String b() {
        return "extra";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extra";
    }
}
