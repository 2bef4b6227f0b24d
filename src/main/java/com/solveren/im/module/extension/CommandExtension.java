/*
 * Smack packet extension for a command element holding title, description, ref and operation
 * strings; the parser fills it through the setters and toXML writes the fields back in that same
 * fixed order.
 */
package com.solveren.im.module.extension;

public class CommandExtension implements org.jivesoftware.smack.packet.PacketExtension {

    /**
     * All four fields start null, and toXML treats null and empty alike, skipping them.
     */
    private String title;
    private String description;
    private String ref;
    private String operation;

    // Smack's introspection parser sets each child element through these setters.
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRef() {
        return ref;
    }

    public String getOperation() {
        return operation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Override
    public CharSequence toXML() {
        // Builds the command element with a child only for each non-empty field, so an extension
        // with nothing set serializes as an empty command element; values are appended as they
        // are.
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
    public String getElementName() {
        // getElementName and getNamespace must match the tag and xmlns written in toXML, since
        // Smack looks up extensions and providers by that element-name and namespace pair.
        return "command" ;
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extension-command" ;
    }


}
