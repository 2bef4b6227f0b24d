/*
 * Shows one row per notice with its title, creation time and content. Rows are inflated once and
 * reused through a holder stored in the view tag. Each bind rewrites all three texts, so a
 * recycled row carries no stale values from its earlier notice.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Notice;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Kept by reference, so count and rows follow whatever this list holds when the view asks
	 * again.
	 */
	private List<Notice> notices = null;

	public NoticeAdapter(Context context, List<Notice> notices) {
		this.context = context;
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;

		// Inflates and caches the three text views only when there is no row to recycle.
		if (convertView == null) {
			holder = new NoticeViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_notice_item, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.text_title);
			holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
			holder.contentText = (TextView)convertView.findViewById(R.id.text_content);
			convertView.setTag(holder);
		}
		else {
			holder = (NoticeViewHolder)convertView.getTag();
		}
		holder.titleText.setText(notices.get(position).getNoticeTitle());
		holder.timeText.setText(notices.get(position).getCreateTime());
		holder.contentText.setText(notices.get(position).getNoticeContent());

		return convertView;
	}

	final static class NoticeViewHolder {
		TextView titleText;
		TextView timeText;
		TextView contentText;
	}
}
