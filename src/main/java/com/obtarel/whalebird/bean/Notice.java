/*
 * Notice record with an id, title, content, creation time, type and a related operation id.
 * readState is the only field that can be changed, so a screen can mark a notice read locally.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * A notice: noticeType "1" abnormal, "2" logistics, "3" other; readState "0" unread.
 */
public class Notice implements Serializable {
    private String noticeId;
    private String noticeTitle;
    private String noticeContent;
    private String createTime;
    private String readState;
    private String noticeType;
    private String releOperateId;

    public String getNoticeId() {
        return noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReadState() {
        return readState;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getReleOperateId() {
        return releOperateId;
    }

    /**
     * Changes only this object; nothing here reports the new state anywhere else.
     */
    public void setReadState(String readState) {
        this.readState = readState;
    }
}
