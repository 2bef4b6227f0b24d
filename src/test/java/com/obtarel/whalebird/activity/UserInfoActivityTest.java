/*
 * Robolectric tests of the profile screen against the stub server. The rule is built without a
 * phone, so each test sets up its own session: a real login, or a kept session whose request is
 * answered as timed out. The tests cover saving a new name, the redirect on a timed-out session,
 * and the loading dialog when the server gives no answer.
 */
package com.obtarel.whalebird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtarel.whalebird.MainActivity;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Rule
    public final ServerForTests server = new ServerForTests();

    @Test
    public void aNewNameIsSavedOnTheServer() throws Exception {
        PackageTests.login("13800000001");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView name = info.findViewById(R.id.username_text);
        // The profile arrives from the server after setup, so the name is read only once it has
        // been filled in.
        PackageTests.waitFor(() -> "测试用户".equals(name.getText().toString()));
        assertEquals("测试用户", name.getText().toString());
        assertEquals("中国 广东省 深圳市", ((TextView) info.findViewById(R.id.address_text)).getText().toString());

        info.findViewById(R.id.username_lay).performClick();
        // The name editor opens as a popup window, not a dialog, so it is taken from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.username_edit)).setText("鲸鸟用户");
        popup.getContentView().findViewById(R.id.yes_btn).performClick();
        // The stored preference changes only after the save, so waiting on it lets the server
        // check below see the new name.
        PackageTests.waitFor(() -> "鲸鸟用户".equals(Whalebird.getPref("userName")));

        // Reads the profile back from the server to check that the name was stored there and not
        // only shown.
        UserInfoResponse stored = PackageTests.action().getUserInfo(PackageTests.uid(), PackageTests.ucode(), "");
        assertEquals("鲸鸟用户", stored.getUserName());
    }

    @Test
    public void aTimedOutLoginGoesBackToMainActivity() throws Exception {
        // A session is kept with these values instead of a login, and the screen's first request
        // must bring it back to MainActivity flagged as a timeout.
        PackageTests.keepLogin("10001", "expired");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Intent next = PackageTests.next(info);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("session_timeout", next.getStringExtra("flag"));
    }

    @Test
    public void noAnswerToTheProfileLoadClosesTheLoading() throws Exception {
        PackageTests.login("13800000001");
        // Stopping the server after login and before the screen opens leaves the profile request
        // with no answer.
        server.stop();
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        PackageTests.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(info.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
