/*
 * Shows three NoticeFragment pages in a ViewPager under a SlidingTabLayout, one page per entry of
 * titles, and adds a title-bar button that opens ChatListActivity. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. Between those calls, updateNoticeNumEvent
 * posts set or clear the badge counts on the tabs.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.fragment.NoticeFragment;
import com.obtarel.whalebird.utils.ViewUtils;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息中心
 */
public class NoticeTabActivity extends NetworkBaseActivity implements OnTabSelectListener{
	/**
	 * Filled once in onCreate with one fragment per title; the adapter serves pages straight from
	 * this list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private SlidingTabLayout tabLayout;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Its length sets the number of pages, and getPageTitle indexes it by the same position as
	 * fragments, so both must keep the same length.
	 */
	private final String[] titles = { "", "", "" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		EventBus.getDefault().register(this);
		initTitleBar();
		
			for (String title : titles) {
				fragments.add(NoticeFragment.newInstance(title));
			}

			final ViewPager viewPager = (ViewPager) ViewUtils.findView(getWindow().getDecorView(), R.id.viewPager);
			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabLayout = (SlidingTabLayout) ViewUtils.findView(getWindow().getDecorView(), R.id.slidingTabLayout);
			// Called after the adapter is attached, because the tab layout reads its pages and
			// titles from that adapter.
			tabLayout.setViewPager(viewPager);
			tabLayout.setOnTabSelectListener(this);
			viewPager.setCurrentItem(0);
	}

	private void initTitleBar() {
		TitleHeaderBar mTitleHeaderBar = (TitleHeaderBar) findViewById(R.id.title_header);
		mTitleHeaderBar.setTitleText("");
		mTitleHeaderBar.getRightTextView().setText("");
		mTitleHeaderBar.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NoticeTabActivity.this, ChatListActivity.class);
				startActivity(intent);
			}
		});
	}

	 private class TabPagerAdapter extends FragmentPagerAdapter {

	        public TabPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public Fragment getItem(int position) {
	            return fragments.get(position);
	        }

	        @Override
	        public int getCount() {
	            return fragments.size();
	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	            return titles[position];
	        }

	        
	    }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 EventBus.getDefault().unregister(this);
	 }
	/**
	 * Delivered on the main thread, so the tab badges can be changed directly. A status of 0
	 * leaves every badge as it is. A nonzero status is shown as the count on tab 0, 1 or 2, chosen
	 * by comparing the event data. Data that matches none of the comparisons hides all three
	 * badges.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(APPEvents.updateNoticeNumEvent event) {

		if (event == null) {
			return;
		}
		if (event.getStatus() != 0) {
			if ("".equals(event.getData())) {
				tabLayout.showMsg(0, event.getStatus());
			} else if ("".equals(event.getData())) {
				tabLayout.showMsg(1, event.getStatus());
			} else if ("".equals(event.getData())) {
				tabLayout.showMsg(2, event.getStatus());
			}else {
				tabLayout.hideMsg(0);
				tabLayout.hideMsg(1);
				tabLayout.hideMsg(2);
			}
		}
	}

	/**
	 * Tab selection needs no extra handling here.
	 */
	@Override
	public void onTabSelect(int position) {
		
	}

	@Override
	public void onTabReselect(int position) {
		
		
	}

}
