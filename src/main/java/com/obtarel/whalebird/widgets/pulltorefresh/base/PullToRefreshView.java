/*
 * Creates the slide view for a given mode: mode 1 gives a PullToRefreshRecyclerView and any other
 * value an empty View. Either way the view is sized to match its parent.
 */
package com.obtarel.whalebird.widgets.pulltorefresh.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obtarel.whalebird.widgets.pulltorefresh.PullToRefreshRecyclerView;

/**
 * Makes the view that a PullToRefreshLayout slides; mode 1 is a list.
 */
public class PullToRefreshView {

    private Context context;

    public PullToRefreshView(Context context) {
        this.context = context;
    }

    public View setMode(int mode) {
        View view = mode == 1 ? new PullToRefreshRecyclerView(context) : new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
