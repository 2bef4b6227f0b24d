/*
 * Shows a package's tracking events as a vertical timeline in list order, with only the first row
 * highlighted. getView binds each Track's display time and content text, then styles the row by
 * getItemViewType: position 0 gets orange text, the selected dot and a hidden line, and every
 * later row gets grey text, the unselected dot and a visible line.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 物流轨迹列表展示
 */
public class TrackAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The constructor always replaces this initial list with the caller's list reference.
     */
    private List<Track> tracks = new ArrayList<Track>(1); // 物流轨迹数据

    public TrackAdapter(Context context, List<Track> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Track track = getItem(position);

        View view;
        TrackViewHolder holder;
        // A recycled row already carries its holder in the tag. A new row is inflated with the
        // parent for layout parameters but is not attached.
        if (convertView != null) {

            view = convertView;
            holder = (TrackViewHolder) view.getTag();
        } else {

            holder = new TrackViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_cangku, parent, false);
            holder.trackTimeText = (TextView) view.findViewById(R.id.item_manager_times);
            holder.contentText = (TextView) view.findViewById(R.id.item_manager_cangku_content);
            holder.timelineLine = (TextView) view.findViewById(R.id.view_timeline_line);
            holder.timelineDot = (TextView) view.findViewById(R.id.image_timeline_dot);

            view.setTag(holder);
        }

        // Both types set all four style properties, because a recycled row may come from the other
        // type. For example, the old first row reused at position 3 has to switch back to grey.
        if (getItemViewType(position) == 0) {
            // INVISIBLE hides the line but keeps its space, so the first row stays aligned with
            // the rest.
            holder.timelineLine.setVisibility(View.INVISIBLE);
            holder.trackTimeText.setTextColor(context.getResources().getColor(R.color.orange));
            holder.contentText.setTextColor(context.getResources().getColor(R.color.orange));
            holder.timelineDot.setBackgroundResource(R.drawable.icon_selected);
        } else if (getItemViewType(position) == 1) {
            holder.timelineLine.setVisibility(View.VISIBLE);
            // An ARGB value: alpha 0xFF makes the grey fully opaque.
            holder.trackTimeText.setTextColor(0xFF999999);
            holder.contentText.setTextColor(0xFF999999);
            holder.timelineDot.setBackgroundResource(R.drawable.icon_unselected);
        }

        holder.trackTimeText.setText(track.getShowTrackTime());
        holder.contentText.setText(track.getContent());

        return view;
    }

    @Override
    public Track getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 0; every other position, 1 included, is type 1. Both types use
        // the same layout.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 内部类描述: 列表项视图持有者
     */
    static class TrackViewHolder {
        public TextView trackTimeText; // 日期-时间
        public TextView contentText; // 物流详情
        /**
         * The timeline's line and dot are TextViews used only for visibility and background, not
         * for text.
         */
        public TextView timelineLine; // 时间轴细线
        public TextView timelineDot; // 时间轴节点
    }
}
