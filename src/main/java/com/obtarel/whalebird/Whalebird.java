/*
 * Keeps the app's single SharedPreferences file, "whalebird", in a static field so any class can
 * read and write string settings without a Context. The field is set in onCreate, which Android
 * runs before any activity, so the static helpers work from every screen. getString and putString
 * are aliases of getPref and savePref, every value is stored as a string, and the login state is
 * the text "true".
 */
package com.obtarel.whalebird;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: one preference store for the whole app, the image loader and the WeChat API.
 */
public class Whalebird extends Application {

    public static IWXAPI wxApi;

    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("whalebird", Context.MODE_PRIVATE);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        wxApi = WXAPIFactory.createWXAPI(this, getPackageName(), true);
    }

    public static String getPref(String key) {
        return preferences.getString(key, "");
    }

    public static void savePref(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getPref right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getPref(key);
    }

    public static void putString(String key, String value) {
        savePref(key, value);
    }

    public static boolean isLoggedIn() {
        return "true".equals(getPref("login"));
    }
}
