package com.solveren.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.solveren.im.db.provider.SEIMDiscussionMessageContentProvider;
import com.solveren.im.db.provider.SEIMMessageContentProvider;
import com.solveren.im.provider.DiscussionMessageContract;
import com.solveren.im.provider.FriendsMessageContract;
import com.solveren.im.service.SEIMService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The caller's side of the SDK for the tests and the example: settings for the local prosody
 * (im-server/start.sh), the service binding, waiting, and the other account played with Smack.
 */
public class ImCaller {

    public static final String HOST = "localhost";
    /**
     * The port of the local prosody started by im-server/start.sh.
     */
    public static final int PORT = 15222;
    public static final String DOMAIN = "localhost";

    /** Configures the SDK for the local server and binds its service; returns the SDK. */
    public static SEIMSdk start() {
        // A plain connect fails at once with a hint about the start script, instead of init
        // waiting out its timeout.
        try (Socket probe = new Socket(HOST, PORT)) {
            probe.getPort();
        } catch (IOException e) {
            throw new AssertionError("no XMPP server on " + HOST + ":" + PORT + "; start it with im-server/start.sh", e);
        }
        // -Dim.log=true prints the SDK's log
        if (Boolean.getBoolean("im.log")) {
            SEIMSdk.getConfig().setLogEnabled(true);
            ShadowLog.stream = System.out;
        }
        SEIMSdk.getConfig().setHost(HOST);
        SEIMSdk.getConfig().setPort(PORT);
        SEIMSdk.getConfig().setDomain(DOMAIN);
        Application app = RuntimeEnvironment.getApplication();
        // the providers the SDK writes from its threads are made on the main thread, as at app start
        Robolectric.setupContentProvider(SEIMMessageContentProvider.class, FriendsMessageContract.CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(SEIMDiscussionMessageContentProvider.class,
                DiscussionMessageContract.CONTENT_URI.getAuthority());
        // Robolectric hands bindService the binder of a service built here
        SEIMService service = Robolectric.setupService(SEIMService.class);
        // Registered before init, so the SDK's bindService gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SEIMService.class),
                service.onBind(null));
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        final SEIMSdk.SEIMInitCallback.ErrorCode[] init = new SEIMSdk.SEIMInitCallback.ErrorCode[1];
        SEIMSdk.init(app, new SEIMSdk.SEIMInitCallback() {
            @Override
            public void onInitResult(ErrorCode errorCode) {
                init[0] = errorCode;
            }
        });
        // Only SUCCESS ends the wait. Any other code runs into the 15 s timeout.
        waitFor("init", () -> init[0] == SEIMSdk.SEIMInitCallback.ErrorCode.SUCCESS);
        return SEIMSdk.getInstance();
    }

    /** Logs the SDK in and returns the result its listener gets. */
    public static SEIMSdk.SEIMLoginStatusListener.ErrorCode login(SEIMSdk sdk, String user, String password) {
        final SEIMSdk.SEIMLoginStatusListener.ErrorCode[] result = new SEIMSdk.SEIMLoginStatusListener.ErrorCode[1];
        // The listener is set again on each call, so only the latest login's result is recorded.
        SEIMSdk.setLoginStatusListener(new SEIMSdk.SEIMLoginStatusListener() {
            @Override
            public void onLoginResult(ErrorCode errorCode) {
                result[0] = errorCode;
            }
        });
        sdk.login(user, password);
        // Waits for any result. The caller judges which one it is.
        waitFor("login result", () -> result[0] != null);
        return result[0];
    }

    /** Another account, played with Smack itself. */
    public static XMPPTCPConnection other(String user, String password, String resource) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, DOMAIN);
        // Plain connection without TLS, for the local server only.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login(user, password, resource);
        return connection;
    }

    /** Runs the main looper (where the SDK calls its listeners) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Gives up after 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // Idling runs the listeners the SDK posted to the main looper. The sleep gives the
                // SDK's own threads time to work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Rows of a provider URI; the caller closes the cursor. */
    public static Cursor query(Uri uri, String selection, String... args) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
    }

    /**
     * Closes the cursor itself, unlike query().
     */
    public static int count(Uri uri, String selection, String... args) {
        Cursor cursor = query(uri, selection, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
