/*
 * Shows toast messages only when there is text to show and a usable context.
 */
package com.obtarel.whalebird.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    public static void showLong(Context context, String obj) {
        // Text such as "  " is skipped, since trimming leaves it empty.
        if (!TextUtils.isEmpty(obj) && !"".equals(obj.trim())) {
            showWithDuration(context, obj, Toast.LENGTH_LONG);
        }
    }
    public static void showWithDuration(Context context, String obj, int duration) {
        if (context == null)
            return;
        // Nothing is toasted from an Activity that is already finishing.
        if (context != null && (context instanceof Activity) && ((Activity) context).isFinishing())
            return;
        if (!TextUtils.isEmpty(obj) && !"".equals(obj.trim()))
            Toast.makeText(context, obj, duration).show();
    }
}
