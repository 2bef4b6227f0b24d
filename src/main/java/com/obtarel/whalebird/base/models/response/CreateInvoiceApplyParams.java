/*
 * Wraps one InvoiceApply in data alongside the inherited requestSecret. Nothing links the two, so
 * callers must set each one separately.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseParams;
import com.obtarel.whalebird.bean.InvoiceApply;

public class CreateInvoiceApplyParams extends BaseParams {
    private InvoiceApply data;

    public InvoiceApply getData() {
        return data;
    }

    public void setData(InvoiceApply data) {
        this.data = data;
    }
}
