/*
 * Logs each message at Android error level with tag "print: ".
 */
package com.obtarel.whalebird.http;

import android.util.Log;

public class LogUtil {

    public static void log(String log){
        Log.e("print: ",log);
    }
}
