package com.obtarel.whalebird.bean;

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
    public b.d.b.a.f.a_2 toWeChatRequest() {
        b.d.b.a.f.a_2 request = new b.d.b.a.f.a_2();
        request.c = appId;
        request.d = partnerId;
        request.e = prepayId;
        request.f = nonceStr;
        request.g = timestamp;
        request.h = wxPackage;
        request.i = sign;
        return request;
    }
}
