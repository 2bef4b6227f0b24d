/*
 * Stand-in for the basic notification builder of the Baidu push SDK (a service that is not
 * rebuilt); see PushNotificationBuilder.
 */
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder extends PushNotificationBuilder {
}
