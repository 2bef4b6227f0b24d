/*
 * Smack packet extension for a mucmgr element carrying a command, a comma-separated list of user
 * JIDs, a room JID, a status code, error info and several further strings. userJID is held as an
 * array: setUserJID splits it on the way in, while getUserJID and toXML join it on the way out.
 * The parser fills the fields through the setters, and toXML writes command, userJID, roomJID,
 * status and errorInfo, in that order, each only when set.
 */
package com.solveren.im.module.extension;

import android.text.TextUtils;

import java.util.Arrays;

public class MucManagerExtension implements org.jivesoftware.smack.packet.PacketExtension {

    /***
     * MucManager 群组聊天管理  */

    private String command;//命令
    /**
     * users is null until setUserJID runs; after that it is never null, though it may hold empty
     * strings or have length 0.
     */
    private String[] users;
    private String roomJID;
    private String status;//状态码
    private String errorInfo;
    private String reserved;
    private String extra;
    private String action;
    private String logins;
    private String owner;
    private String creator;
    private String parameterStr;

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

    // Smack's introspection parser sets each child element through these setters.
    public String getAction() {
        return action;
    }

    public String getLogins() {
        return logins;
    }

    public String getOwner() {
        return owner;
    }

    public String getCreator() {
        return creator;
    }

    public String getParameterStr() {
        return parameterStr;
    }

    /**
     * Joins with "," and no spaces, e.g. {"a@x","b@x"} gives "a@x,b@x"; returns null before any
     * setUserJID call.
     */
    public String getUserJID() {
        return users == null ? null : TextUtils.join(",", users);
    }

    public void setUserJID(String userJID) {
        // userJID must be non-null. String.split drops trailing empty entries, so "a@x,b@x," gives
        // two users, "a@x,,b@x" keeps an empty middle entry, and "" gives one empty user.
        this.users = userJID.split(",");
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setRoomJID(String roomJID) {
        this.roomJID = roomJID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLogins(String logins) {
        this.logins = logins;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setParameterStr(String parameterStr) {
        this.parameterStr = parameterStr;
    }

    @Override
    public CharSequence toXML() {


        StringBuffer buf = new StringBuffer();
        buf.append("<mucmgr").append(" xmlns='").append("http://wwww.solveren.com/muc-manager").append("'>");

        /** command */
        if (command != null && command.length() > 0) {
            buf.append("<command>").append(command).append("</command>");
        }

        // The length check is false for input like ",", which split reduces to an empty array, so
        // such input writes no userJID element; input "" still writes an empty one.
        if (users!=null && users.length>0){
            // Arrays.toString gives "[a@x, b@x]", and stripping the brackets and every space
            // leaves "a@x,b@x", the same form that getUserJID returns.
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
    public String getElementName() {
        return "mucmgr";
    }

    @Override
    public String getNamespace() {
        return "http://wwww.solveren.com/muc-manager";
    }
}
