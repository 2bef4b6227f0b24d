/*
 * Response carrying three weight values as raw strings: a max amount, a max percent and a pay-up
 * flag. Nothing here parses them, so callers must convert each one and handle null when it was
 * never set.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

public class DifferenceResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String weightMaxAmount;
    private String weightMaxPercent;
    /**
     * Kept as a string rather than a boolean, so any value stored passes through unchanged.
     */
    private String weightPayUpFlag;

    public String getWeightMaxAmount() {
        return weightMaxAmount;
    }

    public String getWeightMaxPercent() {
        return weightMaxPercent;
    }

    public String getWeightPayUpFlag() {
        return weightPayUpFlag;
    }

    public void setWeightMaxAmount(String weightMaxAmount) {
        this.weightMaxAmount = weightMaxAmount;
    }

    public void setWeightMaxPercent(String weightMaxPercent) {
        this.weightMaxPercent = weightMaxPercent;
    }

    public void setWeightPayUpFlag(String weightPayUpFlag) {
        this.weightPayUpFlag = weightPayUpFlag;
    }
}
