package com.solveren.im.module.extension;

public class UserInfoExtension implements org.jivesoftware.smack.packet.e {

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

    @Override
    public CharSequence a() {


        StringBuffer buf = new StringBuffer();
        buf.append("<").append("userinfo").append(" xmlns='").append("http://wwww.solveren.com/user-info").append("'>");

        /** nickName */
        if (nickName != null && nickName.length() > 0) {
            buf.append("<nickName>").append(nickName).append("</nickName>");
        }

        /** name */
        if (name != null && name.length() > 0) {
            buf.append("<name>").append(name).append("</name>");
        }


        return buf.append("</").append("userinfo").append(">");
    }

    @Override
    public String b() {
        return "userinfo";
    }

    @Override
    public String getNamespace() {
        return "http://wwww.solveren.com/user-info";
    }
}
