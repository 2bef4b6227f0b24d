/*
 * Wraps one session's chat records in the order received. The list is only readable here and stays
 * null if never filled, so check it before use.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.ChatRecord;
import java.util.List;

/**
 * Chat records of one session, newest first.
 */
public class readMessageResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private List<ChatRecord> chatRecordList;

    public List<ChatRecord> getChatRecordList() {
        return chatRecordList;
    }
}
