package com.obtarel.whalebird.widgets.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear layout manager that also tells the height its laid-out rows take.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Sums only the rows now attached, decorations included. Rows scrolled off or not yet laid out
     * are not counted, and with no rows it returns 0.
     */
    public int getContentHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height += getDecoratedMeasuredHeight(getChildAt(i));
        }
        return height;
    }
}
