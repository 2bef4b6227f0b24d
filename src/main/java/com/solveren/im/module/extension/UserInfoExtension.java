/*
 * Smack packet extension carrying a nickname and a name in a userinfo element, filled by the
 * parser through the setters and written back by toXML.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.util.StringUtils;

public class UserInfoExtension implements org.jivesoftware.smack.packet.PacketExtension {

    /***
     *                  用户信息扩展节
     */

    private String nickName;//昵称
    private String name;

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    // Smack's introspection parser sets each child element through these setters.
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public CharSequence toXML() {


        // nickName is written before name; each is skipped when null or empty and XML-escaped
        // otherwise, so a nickname "A&B" becomes A&amp;B.
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("userinfo").append(" xmlns='").append("http://wwww.solveren.com/user-info").append("'>");

        /** nickName */
        if (nickName != null && nickName.length() > 0) {
            buf.append("<nickName>").append(StringUtils.escapeForXML(nickName)).append("</nickName>");
        }

        /** name */
        if (name != null && name.length() > 0) {
            buf.append("<name>").append(StringUtils.escapeForXML(name)).append("</name>");
        }


        return buf.append("</").append("userinfo").append(">");
    }

    @Override
    public String getElementName() {
        return "userinfo";
    }

    @Override
    public String getNamespace() {
        // Must match the xmlns written at the start of toXML character for character for Smack to
        // pair this extension with its provider.
        return "http://wwww.solveren.com/user-info";
    }
}
