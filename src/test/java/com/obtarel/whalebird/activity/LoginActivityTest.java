/*
 * Drives LoginActivity under Robolectric against the ServerForTests rule, covering SMS-code login,
 * a wrong code, an unreachable server, an empty phone and two Alipay paths. System.out is
 * redirected into a buffer before each test because the SMS code is read back from what gets
 * printed there, so askCode must run before logIn. The Alipay tests supply their result through
 * AuthTask.testResult, which tearDown clears so it cannot reach the next test. Waits go through
 * PackageTests.waitFor, which idles the main looper until a condition holds or its tries run out.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.ServerForTests.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.AuthTask;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new rule instance comes with each test; stop() is what the network-failure tests use to
     * leave requests unanswered.
     */
    @Rule
    public final ServerForTests server = new ServerForTests();
    /**
     * Keeps the real System.out so tearDown can put it back; otherwise every later test would
     * print into this buffer.
     */
    private PrintStream out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        out = System.out;
        // Autoflush is on so each printed line reaches the buffer at once and code(...) can find
        // it while the test is still waiting.
        System.setOut(new PrintStream(printed, true));
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(out);
        AuthTask.testResult = null;
    }

    /**
     * Waits for two signs together: the code for this phone appears in the output, and the
     * activity has disabled the get-code button.
     */
    private void askCode(final String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone_no_input)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        // waitFor gives up after its 1500 tries without failing, so a code that never comes shows
        // up later as a null code or a failed assertion.
        PackageTests.waitFor(() -> code(printed, phone) != null && !login.findViewById(R.id.btn_get_code).isEnabled());
    }

    /**
     * Does not wait; each caller waits for the outcome it expects.
     */
    private void logIn(String code) throws Exception {
        ((EditText) login.findViewById(R.id.et_code_input)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneAndSmsCodeLogInAndOpenTheTabs() throws Exception {
        askCode("13800000001");
        logIn(code(printed, "13800000001"));
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        PackageTests.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(TabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // These prefs are saved by the activity after login; the name and 500.00 balance come from
        // the server's data for this phone.
        assertEquals("true", Whalebird.getPref("login"));
        assertEquals("13800000001", Whalebird.getPref("mobile"));
        assertEquals("测试用户", Whalebird.getPref("userName"));
        assertEquals("500.00", Whalebird.getPref("currentAmount"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        askCode("13800000001");
        // Sends a code sure to differ from the real one: if the printed code is 000000 it sends
        // 111111, otherwise 000000.
        logIn("000000".equals(code(printed, "13800000001")) ? "111111" : "000000");
        PackageTests.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A null next intent means no screen was opened after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotEquals("true", Whalebird.getPref("login"));
    }

    @Test
    public void noAnswerFromTheServerShowsTheNetworkError() throws Exception {
        // Stopped before the click, so the code request itself gets no answer.
        server.stop();
        ((EditText) login.findViewById(R.id.et_phone_no_input)).setText("13800000001");
        login.findViewById(R.id.btn_get_code).performClick();
        PackageTests.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPhoneAsksForNoCode() throws Exception {
        // Nothing was typed, so the phone field is empty.
        login.findViewById(R.id.btn_get_code).performClick();
        // Only one idle is needed, since the test expects nothing to arrive later.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.btn_get_code).isEnabled());
        assertNull(code(printed, ""));
        // Besides no code for "", the output holds no SMS-code line at all, so no request went
        // out.
        assertTrue(!printed.toString().contains("SMS code"));
    }

    @Test
    public void anAccountWithoutPhoneGoesOnToBindPhone() throws Exception {
        // The Alipay result the activity gets through AuthTask.testResult: an authorised status
        // with an auth code and user id.
        Map<String, String> authorised = new HashMap<String, String>();
        authorised.put("resultStatus", "9000");
        authorised.put("result", "success=true&result_code=200&auth_code=A100&user_id=2088001");
        AuthTask.testResult = authorised;
        login.findViewById(R.id.btn_ali).performClick();
        Intent next = PackageTests.next(login);
        // This account has no phone bound, so login goes on to BindPhoneActivity with type
        // "login", while the login pref is already saved.
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("type"));
        assertEquals("true", Whalebird.getPref("login"));
    }

    @Test
    public void noAnswerToTheAlipayLoginClosesTheLoading() throws Exception {
        // The server goes away while Alipay authorises, after it gave the auth info.
        Map<String, String> authorised = new HashMap<String, String>() {
            // Stopping the server inside entrySet ties the outage to the moment the result map's
            // entries are read, rather than to the test's start.
            @Override
            public Set<Map.Entry<String, String>> entrySet() {
                server.stop();
                return super.entrySet();
            }
        };
        authorised.put("resultStatus", "9000");
        authorised.put("result", "success=true&result_code=200&auth_code=A100&user_id=2088001");
        AuthTask.testResult = authorised;
        login.findViewById(R.id.btn_ali).performClick();
        // Waits on the exact network-error text, since a wait on any toast could end on a
        // different one.
        PackageTests.waitFor(() -> login.getString(R.string.common_network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // The loading dialog must have been dismissed after the failure, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
