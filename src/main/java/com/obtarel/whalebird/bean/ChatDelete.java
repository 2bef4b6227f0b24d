/*
 * Write-only request body naming the user and the customer sessions to delete. It has setters but
 * no getters, so its values are read only when it is serialized.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of DeleteChatMsgParams.
 */
public class ChatDelete implements Serializable {
    private String userId;
    private String userCode;
    private List<String> customerIds;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setCustomerIds(List<String> customerIds) {
        this.customerIds = customerIds;
    }
}
