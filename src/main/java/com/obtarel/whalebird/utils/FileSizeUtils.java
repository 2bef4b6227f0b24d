/*
 * Wraps a path in a File and gives its size in bytes, or 0 for a file that does not exist.
 */
package com.obtarel.whalebird.utils;

import java.io.File;

public class FileSizeUtils {

    public static File getFile(String path) {
        return new File(path);
    }

    public static long getFileSize(File file) {
        // A missing path gives 0 rather than an error.
        return file.exists() ? file.length() : 0;
    }
}
