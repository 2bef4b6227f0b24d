/*
 * Response holding four contact strings: address, name, phone and post code. Each is stored as
 * received with no format checks, so a phone number or post code keeps whatever spacing the sender
 * used.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

public class WharebirdInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String whalebirdAddress;
    private String whalebirdName;
    private String whalebirdPhone;
    /**
     * A string rather than a number, which is why leading zeros in a post code are kept.
     */
    private String whalebirdPostCode;

    public String getWhalebirdAddress() {
        return whalebirdAddress;
    }

    public String getWhalebirdName() {
        return whalebirdName;
    }

    public String getWhalebirdPhone() {
        return whalebirdPhone;
    }

    public String getWhalebirdPostCode() {
        return whalebirdPostCode;
    }

    public void setWhalebirdAddress(String whalebirdAddress) {
        this.whalebirdAddress = whalebirdAddress;
    }

    public void setWhalebirdName(String whalebirdName) {
        this.whalebirdName = whalebirdName;
    }

    public void setWhalebirdPhone(String whalebirdPhone) {
        this.whalebirdPhone = whalebirdPhone;
    }

    public void setWhalebirdPostCode(String whalebirdPostCode) {
        this.whalebirdPostCode = whalebirdPostCode;
    }
}
