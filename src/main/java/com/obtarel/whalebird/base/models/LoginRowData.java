/*
 * Carries two strings, a request mobile and a valid code, as a serializable model. The setters
 * keep whatever they receive, null or empty included, with no format checks.
 */
package com.obtarel.whalebird.base.models;

import com.obtarel.whalebird.base.models.base.BaseModel;

public class LoginRowData extends BaseModel {
    private static final long serialVersionUID = 1865544776559292300L;
    private String requestMobile;
    private String validCode;

    public String getRequestMobile() {
        return requestMobile;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setRequestMobile(String requestMobile) {
        this.requestMobile = requestMobile;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }
}
