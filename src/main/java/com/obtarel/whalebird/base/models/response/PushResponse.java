/*
 * Response with four notification flags held as strings, one each for app, logistics, other and
 * SMS. The class neither checks nor interprets their values. Each getter returns exactly what its
 * setter stored, or null.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

public class PushResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    /**
     * These are strings rather than booleans, so a caller comparing them must match the exact
     * stored text.
     */
    private String appNofityFlag;
    private String logisticsNotifyFlag;
    private String otherNotifyFlag;
    private String smsNotifyFlag;

    public String getAppNofityFlag() {
        return appNofityFlag;
    }

    public String getLogisticsNotifyFlag() {
        return logisticsNotifyFlag;
    }

    public String getOtherNotifyFlag() {
        return otherNotifyFlag;
    }

    public String getSmsNotifyFlag() {
        return smsNotifyFlag;
    }

    public void setAppNofityFlag(String appNofityFlag) {
        this.appNofityFlag = appNofityFlag;
    }

    public void setLogisticsNotifyFlag(String logisticsNotifyFlag) {
        this.logisticsNotifyFlag = logisticsNotifyFlag;
    }

    public void setOtherNotifyFlag(String otherNotifyFlag) {
        this.otherNotifyFlag = otherNotifyFlag;
    }

    public void setSmsNotifyFlag(String smsNotifyFlag) {
        this.smsNotifyFlag = smsNotifyFlag;
    }
}
