package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

/**
 * User agreement as HTML.
 */
public class AgreementResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String agreementContent;

    public String getAgreementContent() {
        return agreementContent;
    }
}
