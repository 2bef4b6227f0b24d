/*
 * Smack packet extension carrying one type string, serialized as an AVMessage element with a
 * single type child in its own namespace; the nested Type enum lists the recognised values and
 * parses the string field leniently.
 */
package com.solveren.im.module.extension;

public class AVMessageExtension implements org.jivesoftware.smack.packet.PacketExtension {

    public enum Type {

        normal,//正常
        request,
        offer,
        answer,
        bye,
        error;
        /**
         * 按名称解析类型，无法解析时返回 normal
         *
         * @return Type
         */
        public static Type fromString(String value) {
            Type type;
            try {
                // valueOf is case-sensitive and throws for an unknown name or for null; both are
                // caught, so fromString("offer") gives offer while "Offer" or null gives normal.
                type = Type.valueOf(value);
            } catch (Exception exception) {
                type = normal;
            }

            return type;

        }
    }
    ;
    private String type;

    public String getType() {
        return type;
    }

    // Smack's introspection parser sets each child element through these setters.
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("AVMessage")
                .append(" xmlns='").append("http://www.solveren.com/avmessage").append("'>");

        // The type child is always present and its value is appended as-is; a null field appends
        // the literal text null.
        buf.append("<type>").append(type).append("</type>");
        buf.append("</").append("AVMessage").append(">");
        return buf;
    }

    @Override
    public String getElementName() {
        return "AVMessage";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/avmessage";
    }
}
