/*
 * Small working replacement for the "sd core" MessageUtils: showError and showMessage show the
 * string resource as a short Toast through com.sd.core.utils.ToastUtil (nothing for a null context).
 */
package com.sd.core.utils;

import android.content.Context;

public class MessageUtils {

    public static void showError(Context context, int resId) {
        ToastUtil.showTextRes(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        ToastUtil.showTextRes(context, resId);
    }
}
