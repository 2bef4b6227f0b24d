/*
 * Lists a fixed String array as single-line rows of item_quick_reply, recycling rows through a
 * tagged ViewHolder; getItem returns the string at the position.
 */
package com.obtarel.whalebird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.whalebird.R;

public class StringArrayAdapter extends BaseAdapter {

    private Context context;
    private String[] items;

    /**
     * The array is kept by reference and must not be null, since getCount reads its length.
     */
    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint suppression covers inflating with a null root; the list view attaches the returned
     * row itself.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_reply, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind resets the title, so a recycled row never shows a previous string.
        holder.titleText.setText(items[position]);

        return convertView;
    }

    class ViewHolder {
        TextView titleText;
    }
}
