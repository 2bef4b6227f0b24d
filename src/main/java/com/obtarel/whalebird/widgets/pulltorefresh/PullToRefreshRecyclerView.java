/*
 * A RecyclerView with only the two standard constructors, so that PullToRefreshView can create one
 * from a Context alone.
 */
package com.obtarel.whalebird.widgets.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list that PullToRefreshLayout slides.
 */
public class PullToRefreshRecyclerView extends RecyclerView {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
