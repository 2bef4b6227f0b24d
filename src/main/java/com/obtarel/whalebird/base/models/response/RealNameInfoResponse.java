/*
 * Holds a user's real-name verification state, its description, the name and the ID card number.
 * Only the user name can be changed after the object is built; the rest are read-only here.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

/**
 * Real-name state: realNameFlag "0" none, "1" pending, "2" failed, "3" passed.
 */
public class RealNameInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    /**
     * Compare as text, for example "3".equals(flag), which also handles a null flag without
     * throwing.
     */
    private String realNameFlag;
    private String realNameFlagDesc;
    private String userName;
    private String idCardNumber;

    public String getRealNameFlag() {
        return realNameFlag;
    }

    public String getRealNameFlagDesc() {
        return realNameFlagDesc;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
