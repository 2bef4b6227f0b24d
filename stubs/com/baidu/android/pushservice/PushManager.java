/*
 * Stand-in for the Baidu push SDK (a service that is not rebuilt): startWork does nothing, so the
 * app is never bound and no message arrives by itself; setNotificationBuilder
 * ignores the builder.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setNotificationBuilder(Context context, int id, PushNotificationBuilder builder) {
    }
}
