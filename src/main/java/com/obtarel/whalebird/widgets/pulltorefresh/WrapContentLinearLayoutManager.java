package com.obtarel.whalebird.widgets.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A linear layout manager that also tells the height its laid-out rows take, and that survives a
 * layout while the list was changed without an exact notify.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public int getContentHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height += getDecoratedMeasuredHeight(getChildAt(i));
        }
        return height;
    }
}
