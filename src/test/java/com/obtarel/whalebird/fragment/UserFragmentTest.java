/*
 * Tests the user page fragment in a bare FragmentActivity. open adds the fragment with commitNow
 * and keeps its root view. refresh advances the main looper by 1.1 seconds so the pull-to-refresh
 * the page starts with can finish. started reads the class of the next launched activity. Login
 * state is set through PackageTests and Whalebird preferences before open or between clicks.
 * Results are read from view text, started intents, preferences and the server's answer.
 */
package com.obtarel.whalebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obtarel.whalebird.MainActivity;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.BindPhoneActivity;
import com.obtarel.whalebird.activity.ConsumRecordActivity;
import com.obtarel.whalebird.activity.LoginActivity;
import com.obtarel.whalebird.activity.PackageTests;
import com.obtarel.whalebird.activity.ServerForTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Rule
    public final ServerForTests server = new ServerForTests();
    private FragmentActivity host;
    private View view;

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment fragment = UserFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    /** Lets the pull-to-refresh that the page starts with run its course. */
    private void refresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private String started() throws Exception {
        return PackageTests.next(host).getComponent().getClassName();
    }

    /**
     * The balance arrives from the server after the refresh, so the test polls until the amount
     * appears before checking the exact label with its prefix and currency sign. The name shown
     * comes from the userName preference.
     */
    @Test
    public void showsNameAndBalanceFromTheServer() throws Exception {
        PackageTests.login("13800000001");
        Whalebird.savePref("userName", "测试用户");
        open();
        refresh();
        final TextView balance = view.findViewById(R.id.balance_text);
        PackageTests.waitFor(() -> balance.getText().toString().contains("500.00"));
        assertEquals("余额：¥500.00", balance.getText().toString());
        assertEquals("测试用户", ((TextView) view.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.logged_in_layout).getVisibility());
    }

    /**
     * The same entry is clicked three times on one page, so the gates are checked on every click
     * rather than when the page opens. Logged out, the click opens login. Logged in with an empty
     * mobile, it opens phone binding. With a mobile set, it opens the consumption record.
     */
    @Test
    public void menuEntriesPassTheLoginAndPhoneGates() throws Exception {
        open();
        view.findViewById(R.id.consum_record_layout).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        PackageTests.login("13800000001");
        Whalebird.savePref("mobile", "");
        view.findViewById(R.id.consum_record_layout).performClick();
        assertEquals(BindPhoneActivity.class.getName(), started());
        Whalebird.savePref("mobile", "13800000001");
        view.findViewById(R.id.consum_record_layout).performClick();
        assertEquals(ConsumRecordActivity.class.getName(), started());
    }

    @Test
    public void logoutAsksTellsTheServerAndClearsTheSession() throws Exception {
        PackageTests.login("13800000001");
        // The session's id and code are saved before logout so the server can be asked about them
        // afterwards.
        String uid = Whalebird.getPref("userId");
        String ucode = Whalebird.getPref("userCode");
        open();
        // Logout first shows a confirmation dialog, and only its positive button goes on.
        view.findViewById(R.id.logout_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the first launch, then drains every queued intent, so the check for the login
        // screen does not depend on the order of launches.
        PackageTests.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        List<String> started = new ArrayList<String>();
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(LoginActivity.class.getName()));
        // Together these show the session ended on both sides: the login flag reads "false",
        // userId is blank, the host is finishing, and the server answers "timeout" for the old id
        // and code.
        assertEquals("false", Whalebird.getPref("login"));
        assertEquals("", Whalebird.getPref("userId"));
        assertTrue(host.isFinishing());
        assertEquals("timeout", PackageTests.action().getUserInfo(uid, ucode, "").getProcessStatus());
    }

    /**
     * keepLogin stores a session the server rejects as timed out. After the first refresh, the
     * page sends the user to MainActivity with flag "session_timeout".
     */
    @Test
    public void aTimedOutLoginGoesBackToMainActivity() throws Exception {
        PackageTests.keepLogin("10001", "expired");
        open();
        refresh();
        Intent next = PackageTests.next(host);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("session_timeout", next.getStringExtra("flag"));
    }
}
