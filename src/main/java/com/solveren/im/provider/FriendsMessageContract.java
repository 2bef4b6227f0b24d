/*
 * Holds content URIs for friend chat messages, built like the discussion message contract: the
 * same authority and base path, plus one extra segment per operation, and one more category URI.
 */
package com.solveren.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FriendsMessageContract extends ProviderBaseColumns implements BaseColumns {
    // 此Authority要与Mainifest中provider的authorities相匹配
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.solveren.shanglong.provider.ChatMessageProvider/friends_message");
    /**
     * Last segment is getScrollData.
     */
    public static final Uri SCROLL_DATA_URI =
            Uri.parse("content://com.solveren.shanglong.provider.ChatMessageProvider/friends_message/getScrollData");
    /**
     * Despite the name, its last segment is getCount.
     */
    public static final Uri SCROLL_DATA_SUPPLEMENT_URI =
            Uri.parse("content://com.solveren.shanglong.provider.ChatMessageProvider/friends_message/getCount");
    /**
     * Despite the name, its last segment is status.
     */
    public static final Uri SCROLL_DATA_SUPPLEMENT_BYUSER_URI =
            Uri.parse("content://com.solveren.shanglong.provider.ChatMessageProvider/friends_message/status");
    public static final Uri DELETECONDITION_URI =
            Uri.parse("content://com.solveren.shanglong.provider.ChatMessageProvider/friends_message/condition");
    /**
     * Only this contract has a category segment.
     */
    public static final Uri CATEGORY_URI =
            Uri.parse("content://com.solveren.shanglong.provider.ChatMessageProvider/friends_message/category");

}
