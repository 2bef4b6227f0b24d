package com.solveren.im.module.extension;

public class CommandExtension implements org.jivesoftware.smack.packet.e {

    private String title;
    private String description;
    private String ref;
    private String operation;

    @Override
    public CharSequence a() {
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("command")
                .append(" xmlns='").append("http://www.solveren.com/message-extension-command").append("'>");

        /** title */
        if (title != null && title.length() > 0){
            buf.append("<title>").append(title).append("</title>");
        }

        /** description */
        if (description != null && description.length() > 0){
            buf.append("<description>").append(description).append("</description>");
        }

        /** ref */
        if (ref != null && ref.length() > 0){
            buf.append("<ref>").append(ref).append("</ref>");
        }

        /** operation */
        if (operation != null && operation.length() > 0){
            buf.append("<operation>").append(operation).append("</operation>");
        }


        buf.append("</").append("command").append(">");

        return buf;
    }

    @Override
    public String b() {
        return "command" ;
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extension-command" ;
    }


}
