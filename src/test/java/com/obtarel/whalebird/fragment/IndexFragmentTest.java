/*
 * Robolectric tests of the home page fragment, hosted in a plain FragmentActivity against the stub
 * server. open() adds the fragment, keeps its view and waits until the shipping method grid has an
 * adapter. Tests then wait on the package list and on the depot address preference, which come
 * from separate requests. The tests cover what the home page shows, recovery when its first
 * requests fail, rebuilding the view after a detach, a shipping method's help page and the menu
 * button's event.
 */
package com.obtarel.whalebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.HelpActivity;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.PackageTests;
import com.obtarel.whalebird.activity.ServerForTests;
import com.obtarel.whalebird.base.models.event.APPEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /**
     * Built without a phone, so the rule logs no one in, and tests that need packages call
     * PackageTests.login first.
     */
    @Rule
    public final ServerForTests server = new ServerForTests();
    private FragmentActivity host;
    private View view;

    private void open() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IndexFragment fragment = IndexFragment.newInstance();
        // commitNow runs the transaction at once, so the fragment's view exists when getView is
        // read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
        final GridView grid = view.findViewById(R.id.shipping_list);
        // open() is also used while the first requests fail, so it relies on the grid getting an
        // adapter in that case too.
        PackageTests.waitFor(() -> grid.getAdapter() != null);
    }

    @Test
    public void homePageShowsMethodsDepotAndThePackagesAwaitingPickup() throws Exception {
        PackageTests.login("13800000001");
        PackageTests.addPackage();
        open();
        final ExpandableListView list = view.findViewById(R.id.expandleview);
        // The depot address is stored in preferences by its own request, so the test waits for
        // both it and the package list.
        PackageTests.waitFor(() -> list.getExpandableListAdapter() != null && !Whalebird.getPref("whalebirdAddress").isEmpty());
        assertEquals(3, ((GridView) view.findViewById(R.id.shipping_list)).getAdapter().getCount());
        assertEquals("等待您处理", list.getExpandableListAdapter().getGroup(0));
        // The one child is the package added just before the page opened.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("广东省深圳市宝安区福永街道物流园3号库", Whalebird.getPref("whalebirdAddress"));
    }

    @Test
    public void packageRowsOpenAfterTheAdsAndMethodsFailedToLoad() throws Exception {
        PackageTests.login("13800000001");
        PackageTests.addPackage();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        Context context = RuntimeEnvironment.getApplication();
        // Changes the package manager's own record of the meta-data, as the rule does, so the app
        // reads the new server_url on its next request.
        android.os.Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        // The extra path segment sends the page's first requests away from the stub server's usual
        // paths, so the ads and shipping methods do not load; the address is restored right after
        // open().
        meta.putString("server_url", url + "none/");
        open();
        meta.putString("server_url", url);
        // One second of clock lets the page's later requests run against the restored address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ExpandableListView list = view.findViewById(R.id.expandleview);
        PackageTests.waitFor(() -> list.getExpandableListAdapter() != null && !Whalebird.getPref("whalebirdAddress").isEmpty());
        // Children of an expandable list are clicked by flat position, so group 0, child 0 is
        // packed and converted first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals(PackageDetailAbnormalActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomePageBuildsItsViewAgainAfterADetach() throws Exception {
        open();
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching destroys the fragment's view and attaching builds a new one, so the grid is
        // looked up again in the new view.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        final GridView grid = fragment.getView().findViewById(R.id.shipping_list);
        PackageTests.waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void aShippingMethodOpensItsDescription() throws Exception {
        open();
        GridView grid = view.findViewById(R.id.shipping_list);
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        // The first grid item is the first shipping method, and its title and help address are
        // passed to the help screen.
        assertEquals("EMS国际快递", next.getStringExtra("showTitle"));
        String url = next.getStringExtra("showUrl");
        assertTrue(url.endsWith("/help"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        // The help screen must load that same address into its WebView.
        assertEquals(url, shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    public static class SideMenu {
        boolean opened;

        @Subscribe
        public void onEvent(APPEvents.SlideEvent event) {
            opened = true;
        }
    }

    @Test
    public void theMenuButtonAsksForTheSideMenu() throws Exception {
        open();
        SideMenu menu = new SideMenu();
        EventBus.getDefault().register(menu);
        try {
            view.findViewById(R.id.slidingmenu_btn).performClick();
            // Checked right after the click, which works because the subscriber uses the default
            // posting thread mode and gets the event inside the post call.
            assertTrue(menu.opened);
        } finally {
            // The default bus is shared by the whole test run, so the listener is removed even
            // when the assertion fails.
            EventBus.getDefault().unregister(menu);
        }
    }
}
