package com.obtarel.whalebird.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads picture files into bitmaps and shrinks them for sending.
 */
public class BitmapFileReader {

    private static final int MAX_SIDE = 1280;

    /** Decodes the file, sampled down so that its longer side is near MAX_SIDE. */
    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are held for a large file.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the result would still be at least MAX_SIDE. 4000 px gives
        // sample 2 (2000 px), and 2000 px gives 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the bitmap so that its longer side is at most MAX_SIDE; path is where it will be saved. */
    public static Bitmap compress(Bitmap bitmap, String path) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A small bitmap comes back as the same object.
        if (side <= MAX_SIDE) {
            return bitmap;
        }
        // For example, 2000x1500 gives a scale of 0.64 and a result of 1280x960.
        float scale = (float) MAX_SIDE / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static Bitmap readBitmap(String path) throws Exception {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            // Turns the null from an unreadable file into an exception that names the path.
            throw new Exception("cannot read " + path);
        }
        return bitmap;
    }
}
