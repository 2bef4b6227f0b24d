package com.solveren.im.module.extension;

import java.util.Arrays;

public class MucManagerExtension implements org.jivesoftware.smack.packet.e {

    /***
     * MucManager 群组聊天管理  */

    private String command;//命令
    private String[] users;
    private String roomJID;
    private String status;//状态码
    private String errorInfo;
    private String reserved;
    private String extra;

    public String getCommand() {
        return command;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getReserved() {
        return reserved;
    }

    public String getRoomJID() {
        return roomJID;
    }

    public String getStatus() {
        return status;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public CharSequence a() {


        StringBuffer buf = new StringBuffer();
        buf.append("<mucmgr").append(" xmlns='").append("http://wwww.solveren.com/muc-manager").append("'>");

        /** command */
        if (command != null && command.length() > 0) {
            buf.append("<command>").append(command).append("</command>");
        }

        if (users!=null && users.length>0){
            String str = Arrays.toString(users);
            str = str.replace("[", "").replace("]", "").replace(" ", "");
            buf.append("<userJID>").append(str).append("</userJID>");
        }

        /** jid */
        if (roomJID != null && roomJID.length() > 0) {
            buf.append("<roomJID>").append(roomJID).append("</roomJID>");
        }
        /** status */
        if (status != null && status.length() > 0) {
            buf.append("<status>").append(status).append("</status>");
        }

        /** ErrorInfo   */
        if (errorInfo != null && errorInfo.length() > 0) {
            buf.append("<errorInfo>").append(errorInfo).append("</errorInfo>");
        }

        return buf.append("</mucmgr>");
    }

    @Override
    public String b() {
        return "mucmgr";
    }

    @Override
    public String getNamespace() {
        return "http://wwww.solveren.com/muc-manager";
    }
}
