/*
 * Invoice application body built field by field on the submit screen. It holds the invoice type
 * and amount, the company's tax and bank details, the mailing recipient and the included package
 * ids. The same type comes back carrying the application code and freight, which have getters but
 * no setters, while most other fields are write-only. Sending and reading therefore use different
 * accessors, except for the amount and the company name.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoice application sent by the submit screen and returned with its code and freight.
 */
public class InvoiceApply implements Serializable {
    private String invoiceApplyCode;
    private String invoiceType;
    /**
     * Amount and freight are strings. An amount of "100.00" plus freight of "12.00" must be
     * converted to numbers to give 112.00.
     */
    private String invoiceAmount;
    private String invoiceFreight;
    private String companyName;
    private String companySocialNo;
    private String companyAddress;
    private String bankName;
    private String bankCardNumber;
    private String phone;
    private String recipientName;
    private String recipientPhone;
    private String recipientAddress;
    /**
     * Typed as ArrayList, so the setter rejects other List types at compile time. The list is
     * stored by reference, so later changes by the caller show here.
     */
    private ArrayList<Integer> packageIds;

    public String getInvoiceApplyCode() {
        return invoiceApplyCode;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getInvoiceFreight() {
        return invoiceFreight;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanySocialNo(String companySocialNo) {
        this.companySocialNo = companySocialNo;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    public void setPackageIds(ArrayList<Integer> packageIds) {
        this.packageIds = packageIds;
    }
}
