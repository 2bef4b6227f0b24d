/*
 * Reacts to two system broadcasts. After boot it starts SEIMService when the SDK instance is
 * absent or not connected. On a connectivity change it only logs whether that service is running,
 * and only for a non-zero network type.
 */
package com.solveren.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solveren.im.Logger;
import com.solveren.im.SEIMSdk;
import com.solveren.im.service.SEIMService;
import com.solveren.im.util.NetworkUtil;

/**
 * 开机完成与网络状态变化监听
 */
public class SEIMBootBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("android.intent.action.BOOT_COMPLETED")) {
      // 重启完成后: the service is started when the SDK is not connected
      if (SEIMSdk.getInstance() == null || !SEIMSdk.getInstance().isConnected()) {
        context.startService(new Intent(context, SEIMService.class));
      }
    } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      // Only a non-zero network type leads to the service check; otherwise the broadcast is
      // ignored.
      if (NetworkUtil.getNetworkType(context) != 0) {
        String serviceClassName = SEIMService.class.getName();
        Logger.logInfo("~~~~~~~~~~ serviceClassName=" + serviceClassName);
        // The fully qualified class name is passed, so the running-service lookup compares against
        // that exact name.
        if (!NetworkUtil.isServiceRunning(context, serviceClassName)) {
          Logger.logInfo("~~~~~~~~~~ service not running");
        } else {
          Logger.logInfo("~~~~~~~~~~ service running");
        }
      }

    }
  }
}
