/*
 * Write-only request body naming the user and the notice ids to delete. It has no getters, so its
 * values are read only when it is serialized.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of DeleteNoticesParams.
 */
public class NoticeDelete implements Serializable {
    private String userId;
    private String userCode;
    private List<String> noticeIds;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setNoticeIds(List<String> noticeIds) {
        this.noticeIds = noticeIds;
    }
}
