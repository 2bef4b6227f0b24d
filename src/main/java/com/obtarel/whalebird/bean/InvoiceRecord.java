/*
 * Read-only record of one invoice application as returned in a list. It holds the code, creation
 * time, status and freight flag, the amounts, shipping tracking and method, and the company and
 * recipient details of the application. Every field has only a getter, so nothing here changes a
 * record after it is built.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * An invoice application as listed; invoiceFreightFlag "1" means its freight is paid, invoiceStatus "4" issued.
 */
public class InvoiceRecord implements Serializable {
    private String invoiceId;
    private String invoiceApplyCode;
    private String createTime;
    private String companyName;
    /**
     * Text code, so test it with "1".equals(flag), which also handles a null flag without
     * throwing.
     */
    private String invoiceFreightFlag;
    /**
     * Text code; "4".equals(status) tests for issued and tolerates null.
     */
    private String invoiceStatus;
    private String invoiceFreight;
    /**
     * Amounts are text, so convert them before summing with invoiceFreight.
     */
    private String invoiceAmount;
    private String invoiceTrackingNumber;
    private String invoiceExpressMethod;
    private String companyAddress;
    private String bankName;
    private String bankCardNumber;
    private String phone;
    private String recipientName;
    private String recipientPhone;
    private String recipientAddress;
    private String companySocialNo;

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceApplyCode() {
        return invoiceApplyCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getInvoiceFreightFlag() {
        return invoiceFreightFlag;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public String getInvoiceFreight() {
        return invoiceFreight;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getInvoiceTrackingNumber() {
        return invoiceTrackingNumber;
    }

    public String getInvoiceExpressMethod() {
        return invoiceExpressMethod;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public String getCompanySocialNo() {
        return companySocialNo;
    }
}
