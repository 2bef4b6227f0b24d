package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseParams;
import com.obtarel.whalebird.bean.ChatDelete;

/**
 * Request wrapper pairing requestSecret with one ChatDelete payload.
 */
public class DeleteChatMsgParams extends BaseParams {
    private ChatDelete data;

    public ChatDelete getData() {
        return data;
    }

    public void setData(ChatDelete data) {
        this.data = data;
    }
}
