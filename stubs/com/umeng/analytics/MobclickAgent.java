/*
 * Stand-in for the Umeng analytics SDK (a service that is not rebuilt): the page calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Both page calls are empty here, unlike the Umeng SDK, whose onResume and onPause mark the
     * start and end of a page session.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
