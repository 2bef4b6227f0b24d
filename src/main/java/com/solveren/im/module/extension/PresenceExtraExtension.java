package com.solveren.im.module.extension;

import android.text.TextUtils;

public class PresenceExtraExtension implements org.jivesoftware.smack.packet.e {

    public static String typeCode = "10001";
    private String actionType;//命令
    private String desc;
    private String verifyContent;
    private String reason;
    private String timestamp;

    public String getActionType() {
        return actionType;
    }

    public String getDesc() {
        return desc;
    }


    @Override
    public CharSequence a() {


        StringBuffer buf = new StringBuffer();
        buf.append("<extra").append(" xmlns='").append("http://www.solveren.com/presence-extra").append("'>");

        /** actionType */
        if (!TextUtils.isEmpty(actionType)) {
            buf.append("<actionType>").append(actionType).append("</actionType>");
        }

       /** desc */
         if (!TextUtils.isEmpty(desc)) {
            buf.append("<desc>").append(desc).append("</desc>");
        }
          /** verifyContent */
         if (!TextUtils.isEmpty(verifyContent)) {
            buf.append("<verifyContent>").append(verifyContent).append("</verifyContent>");
        }

        /** reason */
         if (!TextUtils.isEmpty(reason)) {
            buf.append("<reason>").append(reason).append("</reason>");
        }

        /** timestamp */
         if (!TextUtils.isEmpty(timestamp)) {
            buf.append("<timestamp>").append(timestamp).append("</timestamp>");
        }

        return buf.append("</extra>");
    }

    @Override
    public String b() {
        return "extra";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/presence-extra";
    }
}
