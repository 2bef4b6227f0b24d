/*
 * Response with an invoice amount and freight, both kept as unparsed strings, plus a list of
 * package ids. Each field is set on its own and starts as null.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

import java.util.ArrayList;

public class InvoiceApplyNextStepResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String invoiceAmount;
    private String invoiceFreight;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only that type. The getter
     * returns the stored list itself, so edits made through it change this object.
     */
    private ArrayList<Integer> packageIds;

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getInvoiceFreight() {
        return invoiceFreight;
    }

    public ArrayList<Integer> getPackageIds() {
        return packageIds;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setInvoiceFreight(String invoiceFreight) {
        this.invoiceFreight = invoiceFreight;
    }

    public void setPackageIds(ArrayList<Integer> packageIds) {
        this.packageIds = packageIds;
    }
}
