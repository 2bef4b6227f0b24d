/*
 * Read-only summary of one parcel for list rows. It holds ids and codes, the creation time, the
 * parties and their countries, the tracking number, and a status pair in which showStatus is text
 * and packageStatus is an int.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * One parcel in a list; showStatus drives the row, packageStatus (30, 40-79, 80, 81) the transit text.
 */
public class Package implements Serializable {
    private String packageId;
    /**
     * Text code, unlike the int packageStatus, so compare it with equals.
     */
    private String showStatus;
    private String sendCode;
    private String createTime;
    private String recipientName;
    private String senderName;
    private String senderCountryName;
    private String recipientCountryName;
    private String lanshouType;
    /**
     * A primitive int, so an absent value reads as 0 rather than null. Zero lies outside every
     * listed status, so check for it explicitly.
     */
    private int packageStatus;
    private String trackingNumber;
    private String packageCode;

    public String getPackageId() {
        return packageId;
    }

    public String getShowStatus() {
        return showStatus;
    }

    public String getSendCode() {
        return sendCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderCountryName() {
        return senderCountryName;
    }

    public String getRecipientCountryName() {
        return recipientCountryName;
    }

    public String getLanshouType() {
        return lanshouType;
    }

    public int getPackageStatus() {
        return packageStatus;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getPackageCode() {
        return packageCode;
    }
}
