package com.obtarel.whalebird.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * A test's server replacement, as a rule: started on a free port before each test, with the app's
 * server_url meta-data pointed at it (in the package manager's own record: getApplicationInfo hands
 * out copies), and stopped after it. Given a phone, it then logs that user in (PackageTests.login).
 */
public class ServerForTests extends ExternalResource {

    private final String phone;
    private StubServer server;

    public ServerForTests() {
        this(null);
    }

    public ServerForTests(String phone) {
        this.phone = phone;
    }

    @Override
    protected void before() {
        // Port 0 lets the system pick a free port; getPort() reports the one actually bound.
        server = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // The URL keeps the trailing slash, so a path appended to it needs no slash of its own.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("server_url", "http://127.0.0.1:" + server.getPort() + "/");
        // Login runs only after server_url points at this server.
        if (phone != null) {
            PackageTests.login(phone);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Lets a test take the server away partway through; after() still stops it once the test ends.
     */
    public void stop() {
        server.stop();
    }

    public int getPort() {
        return server.getPort();
    }

    /** The last SMS code the server printed for the phone, or null. */
    public static String code(ByteArrayOutputStream printed, String phone) {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(printed.toString());
        String code = null;
        // Every match is read, so when several codes were printed for the phone, the latest one
        // wins.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
