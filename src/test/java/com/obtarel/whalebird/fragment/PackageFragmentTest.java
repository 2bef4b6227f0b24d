/*
 * Drives the package list fragment inside a bare FragmentActivity under Robolectric, with
 * commitNow so its views can be found as soon as the transaction returns. The list fills only
 * after the server answers, so tests poll with waitFor until the ExpandableListView has an
 * adapter. groups flattens that adapter into one comparable string. tapChild turns a group index
 * into a click on its first child and returns the intent that the click launched.
 */
package com.obtarel.whalebird.fragment;

import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.PackageDetailMainActivity;
import com.obtarel.whalebird.activity.PackageTests;
import com.obtarel.whalebird.activity.ServerForTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageFragmentTest {
    /**
     * JUnit applies the rule around each test method, so every test runs with its own
     * ServerForTests instance.
     */
    @Rule
    public final ServerForTests server = new ServerForTests();

    /**
     * Appends each group's label, then its child count, then one space, and trims the last space.
     * For example, a group "X" with 2 children and a group "Y" with 1 give "X2 Y1".
     */
    private String groups(ExpandableListView list) {
        StringBuilder text = new StringBuilder();
        // The adapter null check sits in the loop condition so the method can be polled before the
        // fragment has loaded, returning an empty result instead of throwing.
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            text.append(list.getExpandableListAdapter().getGroup(i)).append(list.getExpandableListAdapter().getChildrenCount(i)).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Packs (group, child 0) into a packed position and converts it to the flat row position that
     * performItemClick expects.
     */
    private Intent tapChild(FragmentActivity activity, ExpandableListView list, int group) {
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(null, position, 0);
        // Returns the next queued started intent, or null when the click launched nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The logged-in account's data yields three groups holding 2, 1 and 1 packages. The child in
     * group 0 opens the abnormal-detail screen, while the child in group 2 opens the main detail
     * with showstatus "6", so the screen chosen depends on the group.
     */
    @Test
    public void listByFilterOpensTheDetailItsStatusCallsFor() throws Exception {
        PackageTests.login("13800000003");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PackageFragment.newInstance()).commitNow();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lv_package);
        // Without this wait the assertions would run against a list that has no adapter yet.
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("等待您处理2 运输中1 已妥投1", groups(list));

        Intent detail = tapChild(activity, list, 0);
        assertEquals(PackageDetailAbnormalActivity.class.getName(), detail.getComponent().getClassName());
        detail = tapChild(activity, list, 2);
        assertEquals(PackageDetailMainActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("showstatus"));

        activity.findViewById(R.id.tv_filter).performClick();
        // The filter options live in a PopupWindow outside the activity's view tree, so they are
        // reached through the shadow application's latest popup.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_filter_delivered).performClick();
        // The old groups stay in the adapter until the filtered reply arrives, so the wait watches
        // for the delivered group to come first.
        waitFor(() -> groups(list).startsWith("已妥投"));
        assertEquals("已妥投1", groups(list));
        // Picking a filter also copies that option's label into the filter header.
        assertEquals(((TextView) activity.findViewById(R.id.tv_filter)).getText().toString(),
                ((TextView) popup.getContentView().findViewById(R.id.item_filter_delivered)).getText().toString());
    }

    /**
     * After userCode is blanked, the filtered reload is refused, and that is seen only as one more
     * toast. The earlier three groups and their counts must stay, even after a click on flat row
     * 0, which is the first group header.
     */
    @Test
    public void aRefusedReloadKeepsTheGroupsShownAndTheirHeaders() throws Exception {
        PackageTests.login("13800000003");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = PackageFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lv_package);
        waitFor(() -> list.getExpandableListAdapter() != null);

        Whalebird.savePref("userCode", "");
        // Toasts are counted before the click so the wait below detects a new toast rather than
        // any shown while loading.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.tv_filter).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_filter_delivered).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        list.performItemClick(null, 0, 0);
        assertEquals("等待您处理2 运输中1 已妥投1", groups(list));
    }

    /**
     * Runs without logging in: after a detach and an attach, the fragment must again have a view
     * that contains the list.
     */
    @Test
    public void theListBuildsItsViewAgainAfterADetach() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = PackageFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertNotNull(fragment.getView().findViewById(R.id.lv_package));
    }
}
