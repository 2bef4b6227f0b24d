/*
 * Response holding a single InvoiceApply, which is stored and returned as the same reference with
 * no copy.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.InvoiceApply;

public class CreateInvoiceApplyResponse extends BaseResponse {
    /**
     * Only has to stay fixed for this class. Other classes that reuse the same number do not clash
     * with it.
     */
    private static final long serialVersionUID = 6981415186592310924L;

    private InvoiceApply invoice;

    public InvoiceApply getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceApply invoice) {
        this.invoice = invoice;
    }

}
