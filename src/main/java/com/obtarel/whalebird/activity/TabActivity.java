/*
 * Builds the bottom bar at run time: each addTab adds a hidden fragment to the content area and a
 * button that shows it, and the last button opens the drawer instead. The tabs and tabButtons
 * lists grow together, so index i in one matches index i in the other, and showTab relies on that.
 * EventBus delivers the slide and notice events between the register at the end of onCreate and
 * the unregister in onDestroy.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.WLActivity;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.fragment.IndexFragment;
import com.obtarel.whalebird.fragment.PackageFragment;
import com.obtarel.whalebird.fragment.SendFragment;
import com.obtarel.whalebird.fragment.UserFragment;
import com.obtarel.whalebird.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main shell: the app's fragments as tabs along the bottom, and a side menu.
 */
public class TabActivity extends WLActivity {

    private final List<Fragment> tabs = new ArrayList<Fragment>();
    private final List<TextView> tabButtons = new ArrayList<TextView>();
    private DrawerLayout drawerLayout;
    private LinearLayout tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        drawerLayout = (DrawerLayout) findViewById(R.id.tab_drawer);
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        // The drawer menu takes four fifths of the screen width, e.g. 1080 px gives 864 px.
        findViewById(R.id.tab_menu).getLayoutParams().width = ScreenUtils.getScreenWidth(this) * 4 / 5;

        addTab("首页", IndexFragment.newInstance());
        addTab("包裹", PackageFragment.newInstance());
        addTab("寄件", SendFragment.newInstance());
        // The tabs must be added before this call, since showTab only walks the tabs already
        // listed.
        showTab(0);

        // my page: the side menu, opened by its tab or by the home page's menu button
        UserFragment userFragment = UserFragment.newInstance();
        // UserFragment lives in the drawer, not in tabs, so showTab never hides it; it is marked
        // visible once here because no tab switch will do so.
        getSupportFragmentManager().beginTransaction().add(R.id.tab_menu, userFragment).commitNow();
        userFragment.setUserVisibleHint(true);
        // This button is not added to tabButtons, so showTab never recolors it.
        addButton("我的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        EventBus.getDefault().register(this);
    }

    private void addTab(String title, Fragment fragment) {
        // The index is read before the add, so the first tab gets 0, matching its place in both
        // lists.
        final int index = tabs.size();
        tabs.add(fragment);
        // commitNow adds the fragment at once and hidden, so showTab can show or hide it in the
        // same pass.
        getSupportFragmentManager().beginTransaction().add(R.id.tab_content, fragment).hide(fragment).commitNow();
        tabButtons.add(addButton(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        }));
    }

    private TextView addButton(String title, View.OnClickListener listener) {
        TextView button = (TextView) getLayoutInflater().inflate(R.layout.item_tab, tabBar, false);
        button.setText(title);
        button.setOnClickListener(listener);
        tabBar.addView(button);
        return button;
    }

    private void showTab(int index) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Fragment fragment = tabs.get(i);
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            // Exactly one tab gets a true visible hint and the active color; the rest get false
            // and the normal color.
            fragment.setUserVisibleHint(i == index);
            tabButtons.get(i).setTextColor(getResources().getColor(
                    i == index ? R.color.active_color : R.color.text_normal));
        }
        transaction.commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideEvent(APPEvents.SlideEvent event) {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(APPEvents.NoticeEvent event) {
        // Stores the channel id from a notice event under the same key that the session wipe in
        // MainActivity clears.
        Whalebird.savePref("channelId", event.getChannelId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
