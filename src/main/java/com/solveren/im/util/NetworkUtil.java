/*
 * Groups Android system checks with JID string helpers. isServiceRunning and getNetworkType query
 * system services through the given Context. getFirstSegment, getSecondSegment and stripAtSuffix
 * split plain strings and return "" for empty input.
 */
package com.solveren.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.text.TextUtils;

import java.util.List;

public class NetworkUtil {
	 /**
	  * Compares className exactly with each running service's component class name, so it must be
	  * fully qualified; on recent Android versions getRunningServices reports only the caller's
	  * own services.
	  */
	 public static boolean isServiceRunning(Context mContext,String className) {
	        boolean isRunning = false;
	        ActivityManager activityManager = (ActivityManager)
	                mContext.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningServiceInfo> serviceList
	                = activityManager.getRunningServices(Integer.MAX_VALUE);
	        if (!(serviceList.size()>0)) {
	            return false;
	        }
	        for (int i=0; i<serviceList.size(); i++) {	           	                    
	            if (className.equals(serviceList.get(i).service.getClassName()) == true) {
	                isRunning = true;
	                break;
	            }
	        }
	        return isRunning;
	    }

	/**
	 *  获得将jid拆分的第二段
	 * @param jid（带资源的JID）
	 * @return 拆分的第二段
	 */
	public static String getSecondSegment(String jid) {
		String result = "";
		if (!TextUtils.isEmpty(jid)) {
			// Returns the lowercased text between the first and second slash: "user@host/Phone"
			// gives "phone", and a jid without a slash gives "".
			String[] segments = jid.split("/");
			if (segments.length > 1) {
				result = segments[1].toLowerCase();
			}
		}
		return result;
	}
		
	/**
	 * 
	 *  获得将xmppuid拆分的第一段
	 * @param jid（带资源的JID）
	 * @return 拆分的第一段
	 * 
	 */
	public static String getFirstSegment(String jid) {
		String result = "";
		if (!TextUtils.isEmpty(jid)) {
			String[] segments = jid.split("/");
			// Keeps the lowercased part before the first slash, e.g. "User@Host/Res" gives
			// "user@host".
			result = segments[0].toLowerCase();
		}
		return result;
	}

    /**
     * 去掉@符号后的字符串，主要用在用户名、房间名字
     * @return
     */
    public static String stripAtSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (!name.contains("@")) {
            return name;
        }
        else {
            String[] sources = name.split("@");
            return sources[0];
        }
    }
	
	/**
	 * 判断当前网络类型：wifi返回1，移动网络返回2，其他返回已连接网络的类型，无连接返回0
	 * @param mContext
	 * @return
	 */
	public static int getNetworkType(Context mContext){
		if(mContext==null)
			return 0;
		ConnectivityManager  conn=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conn==null)
			return 0;
		// 获取WIFI网络连接状态
		NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null Wi-Fi NetworkInfo returns 0 before the mobile and other networks are checked.
		if (wifiInfo == null) {
			return 0;
		}
		State wifiState = wifiInfo.getState();
		// CONNECTING counts as available, here and for mobile below, so 1 or 2 is returned while a
		// link is still coming up.
		if (wifiState == State.CONNECTED
				|| wifiState == State.CONNECTING) {
			// 确认WIFI网络当前是打开状态
			return 1;
		}
		// 获取GPRS网络连接状态，无移动网络的设备上可能为空
		NetworkInfo gprsInfo = conn.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		if (gprsInfo != null) {
			State gprsState = gprsInfo.getState();
			if (gprsState == null) {
				return 0;
			}
			if (gprsState == State.CONNECTED
					|| gprsState == State.CONNECTING) {
				// 确认GPRS网络当前是打开状态
				return 2;
			}
		}

		NetworkInfo[] infos = conn.getAllNetworkInfo();
		if (infos == null)
			return 0;

		// 返回其他已连接网络的类型
		for (int j = 0; j < infos.length; j++) {
			// Returns the ConnectivityManager type constant of the first CONNECTED network, which
			// is a separate code set from the 1 and 2 returned above.
			if (infos[j].getState() == NetworkInfo.State.CONNECTED) {
				return infos[j].getType();
			}
		}
		return 0;
	}

    
}
