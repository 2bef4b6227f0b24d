package com.obtarel.whalebird;

/**
 * App-wide constants.
 */
public class AppConstants {

    /** processStatus that the server answers when the login has timed out. */
    public static String sessionTimeoutStatus = "timeout";

    /** Folder under external storage that holds the app's cached files; ends with "/". */
    public static String imageDir = "whalebird/";
}
