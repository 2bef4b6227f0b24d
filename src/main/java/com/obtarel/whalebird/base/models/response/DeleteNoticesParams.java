package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseParams;
import com.obtarel.whalebird.bean.NoticeDelete;

/**
 * Request wrapper pairing requestSecret with one NoticeDelete payload.
 */
public class DeleteNoticesParams extends BaseParams {
    private NoticeDelete data;

    public NoticeDelete getData() {
        return data;
    }

    public void setData(NoticeDelete data) {
        this.data = data;
    }
}
