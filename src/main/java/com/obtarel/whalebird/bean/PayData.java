/*
 * Holds the payment order returned for a checkout: orderStr for Alipay, or the WeChat fields that
 * toWeChatRequest copies into the SDK's PayReq. All fields are read-only here.
 */
package com.obtarel.whalebird.bean;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.Serializable;

/**
 * Order data handed to the Alipay (orderStr) or WeChat pay call.
 */
public class PayData implements Serializable {
    private String orderStr;
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timestamp;
    /**
     * Copied into PayReq.packageValue.
     */
    private String wxPackage;
    private String sign;

    public String getOrderStr() {
        return orderStr;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWxPackage() {
        return wxPackage;
    }

    public String getSign() {
        return sign;
    }

    /** The WeChat pay request for this order. */
    public PayReq toWeChatRequest() {
        // Each field is copied as it is, so a null value reaches the request as null. timestamp
        // goes to timeStamp and wxPackage goes to packageValue, and each call builds a new PayReq.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.packageValue = wxPackage;
        request.sign = sign;
        return request;
    }
}
