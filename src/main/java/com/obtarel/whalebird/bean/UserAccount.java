/*
 * Holds one balance movement of the user's account as five string fields that have getters only,
 * with no setters or constructor, so whatever deserializes or reads the fields directly has to
 * fill them.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * One balance movement: tradeType "1" payment, "2" top-up.
 */
public class UserAccount implements Serializable {
    private String tradeType;
    private String tradeDesc;
    private String tradeAmount;
    private String currentAmount;
    private String createTime;

    public String getTradeType() {
        return tradeType;
    }

    public String getTradeDesc() {
        return tradeDesc;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
