package com.obtarel.whalebird.widgets;

import android.view.View;

/**
 * Click on a row of a RecyclerView list.
 */
public interface OnItemClickListener {

    /**
     * view is the clicked row and position is its index in the list.
     */
    void onItemClick(View view, int position);
}
