/*
 * Small working replacement for the "sd core" toast helper; it holds the code for all the toast
 * helper names (com.sd.core.common.ToastUtil, com.sd.core.util.ToastUtil and
 * com.sd.core.utils.ToastUtils hand on to it). Each method shows a short Toast and does nothing
 * for a null context or a null or empty text.
 */
package com.sd.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showTip(Context context, String text) {
        show(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
