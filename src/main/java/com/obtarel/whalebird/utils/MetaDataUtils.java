/*
 * Looks up one string value in the application's manifest meta-data, giving null whenever it
 * cannot be found.
 */
package com.obtarel.whalebird.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetaDataUtils {

    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the application has no meta-data or the key is absent; Bundle.getString
            // also gives null when the stored value is not a string.
            return info.metaData == null ? null : info.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package cannot be found.
            return null;
        }
    }
}
