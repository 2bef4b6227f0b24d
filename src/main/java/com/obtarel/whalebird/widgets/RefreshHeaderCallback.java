package com.obtarel.whalebird.widgets;

/**
 * What a RefreshLayout tells its header view: pull progress, refresh start, loading, done and reset.
 */
public interface RefreshHeaderCallback {

    /**
     * fraction is the pull offset over the header height, so 1 means pulled exactly one header
     * height.
     */
    void onPullProgress(float oldFraction, float fraction, float percent, boolean changed, State status);

    void onRefresh();

    void onLoading();

    void complete();

    void reset();
}
