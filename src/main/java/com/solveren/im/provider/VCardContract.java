/*
 * Holds the content URI for the vcard table's provider, with the _id column name from BaseColumns.
 */
package com.solveren.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class VCardContract implements BaseColumns {
    // 此Authority要与Mainifest中provider的authorities相匹配
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.solveren.shanglong.provider.VCardProvider/vcard");
}
