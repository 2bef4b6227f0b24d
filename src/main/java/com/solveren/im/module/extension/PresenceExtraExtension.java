/*
 * Smack packet extension for an extra element in the presence-extra namespace with action type,
 * description, verification content, reason and timestamp strings; the parser fills it through the
 * setters, and toXML writes the non-empty fields back, escaped, in that order.
 */
package com.solveren.im.module.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

public class PresenceExtraExtension implements org.jivesoftware.smack.packet.PacketExtension {

    /**
     * Static and non-final, so there is one value shared by the whole process, and any assignment
     * changes it for every reader.
     */
    public static String typeCode = "10001";
    private String actionType;//命令
    private String desc;
    private String verifyContent;
    private String reason;
    /**
     * timestamp is kept as a string, and toXML passes it through unchanged apart from XML
     * escaping.
     */
    private String timestamp;

    public String getActionType() {
        return actionType;
    }

    public String getDesc() {
        return desc;
    }


    // Smack's introspection parser sets each child element through these setters.
    public String getVerifyContent() {
        return verifyContent;
    }

    public String getReason() {
        return reason;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVerifyContent(String verifyContent) {
        this.verifyContent = verifyContent;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public CharSequence toXML() {


        StringBuffer buf = new StringBuffer();
        // Uses the same element name, extra, as ExtraExtension but a different namespace; Smack
        // tells the two apart by the element-name and namespace pair, so getNamespace must stay
        // equal to this xmlns.
        buf.append("<extra").append(" xmlns='").append("http://www.solveren.com/presence-extra").append("'>");

        /** actionType */
        if (!TextUtils.isEmpty(actionType)) {
            buf.append("<actionType>").append(StringUtils.escapeForXML(actionType)).append("</actionType>");
        }

       /** desc */
         if (!TextUtils.isEmpty(desc)) {
            buf.append("<desc>").append(StringUtils.escapeForXML(desc)).append("</desc>");
        }
          /** verifyContent */
         if (!TextUtils.isEmpty(verifyContent)) {
            buf.append("<verifyContent>").append(StringUtils.escapeForXML(verifyContent)).append("</verifyContent>");
        }

        /** reason */
         if (!TextUtils.isEmpty(reason)) {
            buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
        }

        /** timestamp */
         if (!TextUtils.isEmpty(timestamp)) {
            buf.append("<timestamp>").append(StringUtils.escapeForXML(timestamp)).append("</timestamp>");
        }

        return buf.append("</extra>");
    }

    @Override
    public String getElementName() {
        return "extra";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/presence-extra";
    }
}
