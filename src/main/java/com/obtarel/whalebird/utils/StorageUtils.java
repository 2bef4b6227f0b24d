/*
 * Holds the app's folder path on external storage and helpers that create folders, write a bitmap
 * to a file and turn a picked Uri into a path by delegating to UriUtils.
 */
package com.obtarel.whalebird.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app on the external storage.
 */
public class StorageUtils {

    /**
     * Computed once when the class loads, from the external storage root, with a trailing slash so
     * file names can be appended.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/whalebird/";

    public static void createDir(String path) throws IOException {
        File dir = new File(path);
        // An existing folder is fine; otherwise mkdirs creates it with any missing parents, and a
        // failure raises IOException.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect. The result is true only
            // if the bitmap was written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // An open failure, such as a missing folder, gives false instead of an exception.
            return false;
        } finally {
            // The stream is closed in every case, and an error while closing is only printed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return UriUtils.getPath(context, uri);
    }
}
