/*
 * Response that can carry one InvoiceRecord and also a list of them. The two fields are
 * independent, so either, both or neither may be set.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.InvoiceRecord;

import java.util.List;

public class InvoiceRecordResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;

    private InvoiceRecord invoice;
    /**
     * Returned by reference, and it is null rather than an empty list if never set.
     */
    private List<InvoiceRecord> invoiceList;

    public InvoiceRecord getInvoice() {
        return invoice;
    }

    public List<InvoiceRecord> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoice(InvoiceRecord invoice) {
        this.invoice = invoice;
    }

    public void setInvoiceList(List<InvoiceRecord> invoiceList) {
        this.invoiceList = invoiceList;
    }

}
