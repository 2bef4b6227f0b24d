/*
 * Binds a list of invoice records to list rows and reuses inflated rows through a holder kept in
 * each row's tag. Each row shows the apply code, creation time and company. The status text, its
 * color and whether the action view shows are chosen from the record's freight flag and invoice
 * status. A tap on the action view is passed to the listener given through setListener, along with
 * the row position.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.InvoiceRecord;

import java.util.List;

public class InvoiceRecordAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Kept by reference and not copied, so changes the caller makes to this list show up once
	 * notifyDataSetChanged is called.
	 */
	private List<InvoiceRecord> records = null;
	private OnInvoiceClickListener listener;

	/**
	 * Callback for taps on a row's action view; it receives the adapter position of that row.
	 */
	public interface OnInvoiceClickListener {
		void onInvoiceClick(int position);
	}

	public InvoiceRecordAdapter(Context context, List<InvoiceRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InvoiceRecordViewHolder holder;

		// A null convertView means there is no row to recycle, so the layout is inflated once and
		// its five text views are cached in a holder set as the tag; later reuse skips
		// findViewById.
		if (convertView == null) {
			holder = new InvoiceRecordViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_invoice_record_item, null);
			holder.applyCodeText = (TextView)convertView.findViewById(R.id.apply_code_text);
			holder.createTimeText = (TextView)convertView.findViewById(R.id.create_time_text);
			holder.companyText = (TextView)convertView.findViewById(R.id.company_text);
			holder.actionText = (TextView)convertView.findViewById(R.id.action_text);
			holder.statusText = (TextView)convertView.findViewById(R.id.status_text);
			convertView.setTag(holder);
		}
		else {
			holder = (InvoiceRecordViewHolder)convertView.getTag();
		}

		holder.applyCodeText.setText(records.get(position).getInvoiceApplyCode());
		holder.createTimeText.setText(records.get(position).getCreateTime());
		holder.companyText.setText(records.get(position).getCompanyName());

		// freight flag "1": show invoice progress; otherwise unpaid with the action shown
		if ("1".equals(records.get(position).getInvoiceFreightFlag())) {
			holder.actionText.setVisibility(View.GONE);
			holder.statusText.setTextColor(context.getResources().getColor(R.color.text_normal));

			// Status "4" shows the invoiced text and any other status under flag "1" shows the
			// in-progress text; both end up green.
			if ("4".equals(records.get(position).getInvoiceStatus())) {
				holder.statusText.setTextColor(context.getResources().getColor(R.color.default_green));
				holder.statusText.setText("已开票");
			}
			else {
				holder.statusText.setTextColor(context.getResources().getColor(R.color.default_green));
				holder.statusText.setText("处理中");
			}
		}
		else {
			// Every branch sets visibility, text and color itself, because a recycled row may
			// still carry the other branch's settings.
			holder.actionText.setVisibility(View.VISIBLE);
			holder.statusText.setTextColor(context.getResources().getColor(R.color.default_blue));
			holder.statusText.setText("未支付");
		}

		// A fresh listener is attached on each bind so the captured position matches the record
		// now shown, not the one the row was first inflated for.
		holder.actionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onInvoiceClick(position);
			}
		});

		return convertView;
	}

	final static class InvoiceRecordViewHolder {
		TextView applyCodeText;
		TextView createTimeText;
		TextView companyText;
		TextView actionText;
		TextView statusText;
	}

	/**
	 * Replaces any earlier listener; it must be set before an action view can be tapped, since
	 * onClick calls it without a null check.
	 */
	public void setListener(OnInvoiceClickListener listener) {
		this.listener = listener;
	}
}
