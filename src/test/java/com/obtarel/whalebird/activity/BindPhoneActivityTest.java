/*
 * Runs the phone-binding flow for an account that logged in through the alipay path and so starts
 * on this screen with type "login". The server rule prints the verification code to standard
 * output, so the test redirects System.out into a buffer. It reads the code back with
 * ServerForTests.code and types it in. It then expects the tab screen to start, and the phone
 * number to be saved both in the preferences and on the server. The original stream is put back in
 * finally, even when an assertion fails.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.ServerForTests.code;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.models.response.LoginResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests();

    @Test
    public void codeThenBindStoresThePhoneAndOpensTheTabs() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each print reach the buffer at once, so the poll at the next wait can
        // see the code.
        System.setOut(new PrintStream(printed, true));
        try {
            LoginResponse account = PackageTests.action().validAlipay("2088002", "A200");
            // The login step is stored before the screen is built, so the screen can read the user
            // id and code when it sends its requests.
            PackageTests.keepLogin(account.getUserId(), account.getUserCode());
            final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                    new Intent().putExtra("type", "login")).setup().get();
            ((EditText) bind.findViewById(R.id.phone_input)).setText("13900000009");
            bind.findViewById(R.id.code_send).performClick();
            // The code is sent in the background; code() gives null until a code for this number
            // has been printed.
            PackageTests.waitFor(() -> code(printed, "13900000009") != null);
            ((EditText) bind.findViewById(R.id.code)).setText(code(printed, "13900000009"));
            bind.findViewById(R.id.bind).performClick();
            // Binding is asynchronous too; the check peeks so that the started intent is still
            // there for the assertion below.
            PackageTests.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

            assertEquals(TabActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
            assertEquals("13900000009", Whalebird.getPref("mobile"));
            assertEquals("13900000009", PackageTests.action().getUserInfo(PackageTests.uid(),
                    PackageTests.ucode(), "").getMobile());
        } finally {
            System.setOut(out);
        }
    }
}
