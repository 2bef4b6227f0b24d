/*
 * Row in the list of invoiceable items, holding either a month or a single package with its send
 * code, amounts and parties. isCheck is a public mutable flag that the screen toggles directly;
 * all other fields are read-only.
 */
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
    /**
     * Defaults to false for each new instance, and no method here sets it, so the selection starts
     * empty.
     */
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
}
