/*
 * Stand-in for the notification builder of the Baidu push SDK (a service that is not rebuilt): it
 * only keeps the flags, defaults, title and text it is given.
 */
package com.baidu.android.pushservice;

public abstract class PushNotificationBuilder {

    protected int notificationFlags;
    protected int notificationDefaults;
    protected String notificationTitle;
    protected String notificationText;

    public void setNotificationFlags(int flags) {
        notificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        notificationDefaults = defaults;
    }

    public void setNotificationTitle(String title) {
        notificationTitle = title;
    }

    public void setNotificationText(String text) {
        notificationText = text;
    }
}
