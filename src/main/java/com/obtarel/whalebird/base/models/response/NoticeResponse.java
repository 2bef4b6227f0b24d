/*
 * Response with a list of Notice items and an unread count.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Notice;

import java.util.List;

public class NoticeResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private List<Notice> noticeList;
    /**
     * A primitive int, so it reads 0 rather than null when never set. Nothing here checks it
     * against the size of the list.
     */
    private int unReadTotal;

    public List<Notice> getNoticeList() {
        return noticeList;
    }

    public int getUnReadTotal() {
        return unReadTotal;
    }

    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
    }

    public void setUnReadTotal(int unReadTotal) {
        this.unReadTotal = unReadTotal;
    }
}
