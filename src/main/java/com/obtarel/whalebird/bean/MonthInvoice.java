package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * A month or a parcel that can still be invoiced; isCheck is the screen's selection.
 */
public class MonthInvoice implements Serializable {
    private String invoiceMonth;
    private String packageId;
    private String sendCode;
    private String createTime;
    private String invoiceAmount;
    private String consumeAmount;
    private String senderName;
    private String senderCity;
    private String recipientName;
    private String recipientCountryName;
    public boolean isCheck;

    public String getInvoiceMonth() {
        return invoiceMonth;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getSendCode() {
        return sendCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderCity() {
        return senderCity;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientCountryName() {
        return recipientCountryName;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setSendCode(String sendCode) {
        this.sendCode = sendCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderCity(String senderCity) {
        this.senderCity = senderCity;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRecipientCountryName(String recipientCountryName) {
        this.recipientCountryName = recipientCountryName;
    }
}
