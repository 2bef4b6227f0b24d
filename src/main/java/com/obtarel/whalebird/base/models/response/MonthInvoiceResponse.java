/*
 * Response holding two lists with the same MonthInvoice element type, one named for months and one
 * for parcels.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.MonthInvoice;

import java.util.List;

public class MonthInvoiceResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;

    /**
     * Package-private, so other classes in this package can read or replace these lists directly
     * and bypass the setters.
     */
    List<MonthInvoice> monthInvoiceList;
    List<MonthInvoice> parcelInvoiceList;

    public List<MonthInvoice> getMonthInvoiceList() {
        return monthInvoiceList;
    }

    public List<MonthInvoice> getParcelInvoiceList() {
        return parcelInvoiceList;
    }

    public void setMonthInvoiceList(List<MonthInvoice> monthInvoiceList) {
        this.monthInvoiceList = monthInvoiceList;
    }

    public void setParcelInvoiceList(List<MonthInvoice> parcelInvoiceList) {
        this.parcelInvoiceList = parcelInvoiceList;
    }
}
