package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows instead of scrolling.
 */
public class ExpandGridView extends GridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge height makes the grid measure every row. The shift by 2 keeps the
        // size within the 30 bits a MeasureSpec leaves beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
