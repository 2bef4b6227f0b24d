/*
 * Feeds PushMessageReceiver.onNotificationClicked JSON custom content and checks which activity it
 * starts on the application. noticeType 1 opens PackageDetailAbnormalActivity with the packageid
 * passed on, 2 opens NoticeTabActivity and 3 opens ChatListActivity.
 */
package com.obtarel.whalebird.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obtarel.whalebird.listener.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    /**
     * Takes the started intent off the application's queue, so each tap reads only the intent it
     * caused.
     */
    private static Intent tap(String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        // Title and description stay fixed; only the custom content decides which screen opens.
        new PushMessageReceiver().onNotificationClicked(app, "鲸鸟", "", customContent);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationOpensItsScreen() {
        Intent abnormal = tap("{\"noticeType\":\"1\",\"packageid\":\"7\"}");
        assertEquals(PackageDetailAbnormalActivity.class.getName(), abnormal.getComponent().getClassName());
        assertEquals("7", abnormal.getStringExtra("packageid"));
        assertEquals(NoticeTabActivity.class.getName(), tap("{\"noticeType\":\"2\"}").getComponent().getClassName());
        assertEquals(ChatListActivity.class.getName(), tap("{\"noticeType\":\"3\"}").getComponent().getClassName());
    }
}
