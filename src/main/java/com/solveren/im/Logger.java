/*
 * Sends Android log output and exception stack traces only when logging is enabled in the shared
 * SDK config, which starts off.
 */
package com.solveren.im;

import android.util.Log;

public class Logger {

  public static void logInfo(String msg) {
    // getConfig builds a default config on first use, so this check never sees null.
    if(!SEIMSdk.getConfig().isLogEnabled()) {
      return;
    }
    Log.i("SEIMSdk--Log4j--", msg);
  }

  public static void logException(Exception e) {
    if(!SEIMSdk.getConfig().isLogEnabled()) {
      return;
    }
    e.printStackTrace();
  }
}
