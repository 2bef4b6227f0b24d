/*
 * Payment request body. Callers set every field through setters, and only payType and tradeType
 * can be read back.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * Payment request: payType 0 Alipay, 1 WeChat, 2 balance; tradeType 1 first payment, 2 freight top-up, 3 invoice freight.
 */
public class PayOrder implements Serializable {
    private String openId;
    private String outTradeNo;
    private String payPassword;
    /**
     * There is no range check, so values other than 0, 1 or 2 are stored as given.
     */
    private int payType;
    /**
     * A double, so amounts such as 0.1 are not exact; round or format them before display or
     * comparison.
     */
    private double totalFee;
    private int tradeType;

    public int getPayType() {
        return payType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
