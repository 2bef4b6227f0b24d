/*
 * Resolves a picked image's Uri to a file path: file URIs give their path directly, content URIs
 * are looked up in the media store's DATA column, and anything else, including null, gives null.
 */
package com.obtarel.whalebird.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri (file or media store) into a file path.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Scheme comparison ignores case, so "FILE" also matches.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content URIs need a query, because the path is not in the Uri itself.
            return getDataColumn(context, uri);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // An empty result, or a null cursor from the resolver, falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
