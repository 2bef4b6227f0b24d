/*
 * Robolectric tests of where MainActivity sends the user. Each launch must finish MainActivity at
 * once, and the screen it started shows the route. With no stored first_use the guide opens, and
 * its begin button stores "false" and opens the tabs. With first_use "false" the tabs open
 * directly. A session_timeout flag also clears the login and the stored user fields first.
 */
package com.obtarel.whalebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obtarel.whalebird.activity.GuidePageActivity;
import com.obtarel.whalebird.activity.PackageTests;
import com.obtarel.whalebird.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds MainActivity through its full start-up, checks that it finished itself, and returns
     * the Intent it started.
     */
    private Intent launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstUseOpensTheGuideAndItsEndOpensTheTabs() {
        Intent next = launch(new Intent());
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        shadowOf(guide.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((ViewPager) guide.findViewById(R.id.guide_view_pager)).setCurrentItem(3, false);
        // Runs the main looper's pending work so the page change has finished before the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.begin_btn).performClick();
        assertEquals("false", Whalebird.getPref("first_use"));
        assertEquals(TabActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterUseOpensTheTabs() {
        Whalebird.savePref("first_use", "false");
        Intent next = launch(new Intent());
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sessionTimeoutClearsTheSessionFirst() {
        Whalebird.savePref("first_use", "false");
        // Creates a logged-in session through the shared package-test helper, so the test can
        // check that the timeout flag clears it.
        PackageTests.keepLogin("7", "c");
        Whalebird.savePref("mobile", "13800000000");
        Intent intent = new Intent();
        intent.putExtra("flag", "session_timeout");
        Intent next = launch(intent);
        assertFalse(Whalebird.isLoggedIn());
        assertEquals("", Whalebird.getPref("userId"));
        assertEquals("", Whalebird.getPref("userCode"));
        assertEquals("", Whalebird.getPref("mobile"));
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
    }
}
