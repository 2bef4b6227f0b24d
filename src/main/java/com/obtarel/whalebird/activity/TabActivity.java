package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.WLActivity;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.fragment.IndexFragment;
import com.obtarel.whalebird.fragment.PackageFragment;
import com.obtarel.whalebird.fragment.SendFragment;
import com.obtarel.whalebird.fragment.UserFragment;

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
    private int contentId;
    private int menuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = View.generateViewId();
        menuId = View.generateViewId();

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setFitsSystemWindows(true);
        FrameLayout content = new FrameLayout(this);
        content.setId(contentId);
        main.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new LinearLayout(this);
        tabBar.setBackgroundColor(0xfff5f5f5);
        main.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout menu = new FrameLayout(this);
        menu.setId(menuId);
        menu.setBackgroundColor(0xffffffff);
        DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.gravity = Gravity.START;

        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawerLayout.addView(menu, menuParams);
        setContentView(drawerLayout);

        addTab("首页", IndexFragment.newInstance());
        addTab("包裹", PackageFragment.onFirstInvisible());
        addTab("寄件", SendFragment.newInstance());
        showTab(0);

        // my page: the side menu, opened by its tab or by the home page's menu button
        UserFragment userFragment = UserFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(menuId, userFragment).commitNow();
        userFragment.setUserVisibleHint(true);
        addButton("我的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        EventBus.getDefault().register(this);
    }

    private void addTab(String title, Fragment fragment) {
        final int index = tabs.size();
        tabs.add(fragment);
        getSupportFragmentManager().beginTransaction().add(contentId, fragment).hide(fragment).commitNow();
        tabButtons.add(addButton(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        }));
    }

    private TextView addButton(String title, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 24, 0, 24);
        button.setTextColor(0xff666666);
        button.setOnClickListener(listener);
        tabBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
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
            fragment.setUserVisibleHint(i == index);
            tabButtons.get(i).setTextColor(i == index ? 0xff2b7fd4 : 0xff666666);
        }
        transaction.commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideEvent(APPEvents.SlideEvent event) {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(APPEvents.NoticeEvent event) {
        Whalebird.savePref("channelId", event.getChannelId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
