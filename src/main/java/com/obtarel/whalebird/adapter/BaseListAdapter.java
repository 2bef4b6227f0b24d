/*
 * Base for list adapters whose data is a replaceable List<T> that may be null: the count is then 0
 * and getItem returns null. Subclasses supply getView and may use the protected items and activity
 * fields.
 */
package com.obtarel.whalebird.adapter;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<T>();
    protected Activity activity;

    public BaseListAdapter(Activity activity) {
        new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        };
        this.activity = activity;
    }

    /**
     * Stores the given list itself, not a copy, and redraws; passing null empties the view.
     */
    public void setItems(List<T> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // With a non-null list, an out-of-range position still fails in get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
