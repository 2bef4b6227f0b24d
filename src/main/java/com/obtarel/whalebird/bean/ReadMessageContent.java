package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * Content of a chat record: charContentType "2" text, otherwise an image.
 */
public class ReadMessageContent implements Serializable {
    /**
     * This is a string, so the text test is an exact match on "2". Any other value, null included,
     * means an image.
     */
    private String charContentType;
    private String chatContent;

    public String getCharContentType() {
        return charContentType;
    }

    public String getChatContent() {
        return chatContent;
    }
}
