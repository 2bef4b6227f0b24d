/*
 * Holds content URIs for discussion messages; each extra URI keeps CONTENT_URI's authority and
 * path and adds one segment, so all of them resolve to the same provider.
 */
package com.solveren.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class DiscussionMessageContract  extends ProviderBaseColumns implements BaseColumns {
    // 此Authority要与Mainifest中provider的authorities相匹配
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.solveren.shanglong.provider.DicussionMessageProvider/discussion_message");
    /**
     * Last segment is getScrollData.
     */
    public static final Uri SCROLL_DATA_URI =
            Uri.parse("content://com.solveren.shanglong.provider.DicussionMessageProvider/discussion_message/getScrollData");
    /**
     * Despite the name, its last segment is getCount.
     */
    public static final Uri SCROLL_DATA_SUPPLEMENT_URI =
            Uri.parse("content://com.solveren.shanglong.provider.DicussionMessageProvider/discussion_message/getCount");
    /**
     * Despite the name, its last segment is status.
     */
    public static final Uri SCROLL_DATA_SUPPLEMENT_BYUSER_URI =
            Uri.parse("content://com.solveren.shanglong.provider.DicussionMessageProvider/discussion_message/status");
    /**
     * Last segment is condition, used with deletes judging by the name.
     */
    public static final Uri DELETECONDITION_URI =
            Uri.parse("content://com.solveren.shanglong.provider.DicussionMessageProvider/discussion_message/condition");

}
