package com.solveren.im.provider;

import android.net.Uri;

/**
 * The table a provider URI names: its first path segment.
 */
public class UriInfo {

    public String table;

    public String tableName;

    public UriInfo(Uri uri) {
        // Throws when the URI has no path segments. Both fields hold the same segment.
        table = uri.getPathSegments().get(0);
        tableName = table;
    }
}
