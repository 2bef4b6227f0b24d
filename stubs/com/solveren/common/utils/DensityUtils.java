/*
 * Small working replacement for the DensityUtils of the solveren common library: dp to pixels
 * with the display density, rounded.
 */
package com.solveren.common.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
