package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Notice;
import com.obtarel.whalebird.bean.UploadPicture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeTabActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests();

    /**
     * Type "3" is the type the tab lists, so this sees the same notices the screen shows.
     */
    private static List<Notice> serverNotices() {
        return action().getNoticeList(uid(), ucode(), "3").getNoticeList();
    }

    @Test
    public void noticesListMarkReadAndDelete() throws Exception {
        PackageTests.login("13800000001");
        // a failed real-name check leaves an "other" notice (type 3), the only type the untitled tabs ask for
        action().authenticateUploadPicture(uid(), ucode(), new UploadPicture(), "张三", "1");
        NoticeTabActivity activity = Robolectric.buildActivity(NoticeTabActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_notice);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("实名认证", ((Notice) list.getAdapter().getItem(0)).getNoticeTitle());

        // Tapping a row marks the notice read on the server.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> "1".equals(serverNotices().get(0).getReadState()));
        assertEquals("1", serverNotices().get(0).getReadState());
        // read here too, so that a second tap does not mark it (and count it) again
        waitFor(() -> "1".equals(((Notice) list.getAdapter().getItem(0)).getReadState()));
        assertEquals("1", ((Notice) list.getAdapter().getItem(0)).getReadState());

        // The long press opens a popup. Its delete item must remove the notice both from the list
        // and from the server.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, serverNotices().size());
    }
}
