/*
 * Read-only row of a customer-service session list. It holds the counterpart's id, name, avatar
 * path and type, plus a preview of the last message with its send time.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * A customer-service session with its last message.
 */
public class Customer implements Serializable {
    private String customerId;
    private String customerName;
    private String chatContent;
    private String sendTime;
    private String customerType;
    /**
     * The unread count is text, so parse it before comparing it with zero.
     */
    private String notReadNumber;
    private String headPortraitPath;

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getChatContent() {
        return chatContent;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getNotReadNumber() {
        return notReadNumber;
    }

    public String getHeadPortraitPath() {
        return headPortraitPath;
    }
}
