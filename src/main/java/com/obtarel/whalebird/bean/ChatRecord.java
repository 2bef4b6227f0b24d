/*
 * Holds one chat record as plain mutable state: an id, the customer's name, two separate image
 * references, a message type, a send time and a list of ReadMessageContent items. Each getter
 * returns the stored value and each setter overwrites it without checks, so any field may be null
 * until it is set, and no method chooses between the two image fields.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;
import java.util.List;

public class ChatRecord implements Serializable {
    private String chatRecordId;
    private String customerName;
    private String headPortraitPath;
    private String headerImageUrl;
    private String messageType;
    /**
     * The getter returns this same list and the setter keeps the caller's list, so a change made
     * through either reference changes this record.
     */
    private List<ReadMessageContent> readMessageContent;
    /**
     * Kept as text, so comparing two send times is a string comparison unless the caller parses
     * them first.
     */
    private String sendTime;

    public String getChatRecordId() {
        return this.chatRecordId;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getHeadPortraitPath() {
        return this.headPortraitPath;
    }

    public String getHeaderImageUrl() {
        return this.headerImageUrl;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public List<ReadMessageContent> getReadMessageContent() {
        return this.readMessageContent;
    }

    public String getSendTime() {
        return this.sendTime;
    }

    public void setChatRecordId(String chatRecordId) {
        this.chatRecordId = chatRecordId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setHeadPortraitPath(String headPortraitPath) {
        this.headPortraitPath = headPortraitPath;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReadMessageContent(List<ReadMessageContent> readMessageContent) {
        this.readMessageContent = readMessageContent;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
