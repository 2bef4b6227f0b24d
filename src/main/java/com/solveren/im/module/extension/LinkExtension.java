/*
 * Smack packet extension for a link element holding an image URL, title, description and target
 * URL; the parser fills it through the setters, and toXML writes the non-empty fields back,
 * XML-escaped.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.util.StringUtils;

public class LinkExtension implements org.jivesoftware.smack.packet.PacketExtension {

    /**
     * All four fields default to null, and null and empty are both treated as absent when
     * serializing.
     */
    private String imageUrl;
    private String title;
    private String description;
    private String url;

    // Smack's introspection parser sets each child element through these setters.
    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public CharSequence toXML() {
        // Order is imageUrl, title, description, url; URLs are escaped too, so a query such as
        // ?a=1&b=2 is written with &amp; and restored by the receiving XML parser.
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("link")
                .append(" xmlns='").append("http://www.solveren.com/message-extension-link").append("'>");

        /** ImageUrl */
        if (imageUrl != null && imageUrl.length() > 0){
            buf.append("<imageUrl>").append(StringUtils.escapeForXML(imageUrl)).append("</imageUrl>");
        }

        /** Title */
        if (title != null && title.length() > 0){
            buf.append("<title>").append(StringUtils.escapeForXML(title)).append("</title>");
        }

        /** description */
        if (description != null && description.length() > 0){
            buf.append("<description>").append(StringUtils.escapeForXML(description)).append("</description>");
        }

        /** url */
        if (url != null && url.length() > 0){
            buf.append("<url>").append(StringUtils.escapeForXML(url)).append("</url>");
        }

        buf.append("</").append("link").append(">");

        return buf;
    }


    @Override
    public String getElementName() {
        // Element name and namespace must match the opening tag built in toXML for Smack to find
        // this extension by that pair.
        return "link" ;
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extension-link" ;
    }
}
