/*
 * Builds one square ImageView per item, looking up its drawable by name each time the cell is
 * bound.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One cell per emoji name ("f1".., "delete_expression"), showing the drawable of that name.
 */
public class ExpressionGridAdapter extends ArrayAdapter<String> {

    public ExpressionGridAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused and anything else is replaced by a new one, so the
        // textViewResourceId layout is never inflated.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        // 40 dp converted to pixels, e.g. 80 px at density 2.0.
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // getIdentifier returns 0 when no drawable has that name.
        imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName()));
        return imageView;
    }
}
