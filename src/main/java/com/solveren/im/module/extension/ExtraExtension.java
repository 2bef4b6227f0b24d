/*
 * Smack packet extension for an extra element holding type, roomName, isPersistent, extra and
 * roomtype strings; the parser fills it through the setters, and toXML writes each non-empty field
 * back, XML-escaped, in a fixed order.
 */
package com.solveren.im.module.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

public class ExtraExtension implements org.jivesoftware.smack.packet.PacketExtension {

    /**
     * type, roomName, isPersistent and extra default to the empty string while roomType and
     * extraId default to null; the fields are public, so callers may also assign them directly,
     * and toXML treats both defaults as absent.
     */
    public String type = "";
    public String roomName = "";
    public String isPersistent = "";
    public String extra = "";
    public String roomType;
    public String extraId;

    // Smack's introspection parser sets each child element through these setters.
    public String getIsPersistent() {
        return isPersistent;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The lowercase-t getRoomtype and setRoomtype pair matches the roomtype child element written
     * by toXML, so the parser can route that element to this field; getRoomType further down reads
     * the same field.
     */
    public String getRoomtype() {
        return roomType;
    }

    public void setRoomtype(String roomtype) {
        this.roomType = roomtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setIsPersistent(String isPersistent) {
        this.isPersistent = isPersistent;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    @Override
    public CharSequence toXML() {
        // Each field is checked with TextUtils.isEmpty, which is true for null or length 0, and
        // then passed through StringUtils.escapeForXML; e.g. roomName "a&b" is written as
        // <roomName>a&amp;b</roomName>.
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("extra")
                .append(" xmlns='").append("http://www.solveren.com/message-extra").append("'>");

        /** type */
        if (!TextUtils.isEmpty(type)){
            buf.append("<type>").append(StringUtils.escapeForXML(type)).append("</type>");
        }

        /** roomName */
        if (!TextUtils.isEmpty(roomName)){
            buf.append("<roomName>").append(StringUtils.escapeForXML(roomName)).append("</roomName>");
        }

        /** isPersistent */
        if (!TextUtils.isEmpty(isPersistent)){
            buf.append("<isPersistent>").append(StringUtils.escapeForXML(isPersistent)).append("</isPersistent>");
        }

        /** extra */
        if (!TextUtils.isEmpty(extra)){
            buf.append("<extra>").append(StringUtils.escapeForXML(extra)).append("</extra>");
        }

        /** roomType */
        if (!TextUtils.isEmpty(roomType)){
            buf.append("<roomtype>").append(StringUtils.escapeForXML(roomType)).append("</roomtype>");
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
    public String getElementName() {
        return "extra";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extra";
    }
}
