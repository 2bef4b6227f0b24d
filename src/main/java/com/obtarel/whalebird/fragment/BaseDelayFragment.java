/*
 * Holds back a subclass's onLazyLoad until two things have both happened: onActivityCreated has
 * run and the fragment has first been made visible to the user, in either order. Both events call
 * tryLoadOnce. The first call only sets a flag and the second runs onLazyLoad. After the first
 * show, later visibility changes go to onVisible and onInvisible instead.
 */
package com.obtarel.whalebird.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseDelayFragment extends Fragment{
    //界面是否已经创建
    private boolean activityCreated;

    //是否第一次显示
    private boolean firstVisible = true;

    //是否第一次被隐藏
    private boolean firstHidden = true;

    /**
     * 第一次尝试加载数据
     */
    protected synchronized void tryLoadOnce() {
        // The flag means "one of the two events has already arrived", not only that the activity
        // exists. Whichever event comes second finds it set and loads.
        if (activityCreated) {
            onLazyLoad();
        } else {
            activityCreated = true;
        }
    }

    /**
     * activity创建好时且fragment显示时加载数据
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLoadOnce();
    }

    /**
     * 切换页面
     * 判断Fragment页面是否显示
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                tryLoadOnce();
            } else {
                onVisible();
            }
        } else {
            // The first hide goes to a private empty hook, so subclasses are told through
            // onInvisible only from the second hide on.
            if (firstHidden) {
                firstHidden = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * 第一次不可见
     */
    private void onFirstInvisible(){}

    /**
     * 懒加载
     */
    protected void onLazyLoad(){}

    /**
     * 不可见
     */
    protected void onInvisible(){}

    /**
     * 可见
     */
    protected void onVisible(){}
}
