package com.obtarel.whalebird.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the server replacement on a free port and points the app's server_url meta-data at it
 * (in the package manager's own record: getApplicationInfo hands out copies).
 */
public class ServerForTests {

    public static StubServer start() {
        StubServer server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("server_url", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }
}
