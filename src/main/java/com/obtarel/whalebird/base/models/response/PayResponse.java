/*
 * Response wrapping a single PayData in responseData. The getter returns the same reference that
 * was set.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.PayData;

public class PayResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;

    private PayData responseData;

    public PayData getResponseData() {
        return responseData;
    }

    public void setResponseData(PayData responseData) {
        this.responseData = responseData;
    }

}
