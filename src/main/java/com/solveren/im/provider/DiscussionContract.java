/*
 * Holds the content URI for the discussion table's provider, plus the _id and _count column names
 * inherited from BaseColumns.
 */
package com.solveren.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class DiscussionContract implements BaseColumns {
    // 此Authority要与Mainifest中provider的authorities相匹配
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.solveren.shanglong.provider.DiscussionProvider/discussion");

}
