/*
 * Lists product attributes as check boxes labelled with each attribute's name. Each tap is
 * reported to the owning SendProductActivity as the attribute's code plus the box's new checked
 * state. The adapter keeps no selection of its own, so the activity receives every change through
 * setAttributeSelected.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.activity.SendProductActivity;
import com.obtarel.whalebird.bean.ProductAttribute;

import java.util.List;

public class ProductAttributeAdapter extends BaseAdapter {
	/**
	 * Receives every selection change; it must be non-null before any box is tapped.
	 */
	private SendProductActivity activity;
	private Context context = null;
	private List<ProductAttribute> attributes = null;

	public ProductAttributeAdapter(Context context, List<ProductAttribute> attributes, SendProductActivity activity) {
		this.context = context;
		this.attributes = attributes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return attributes.size();
	}

	@Override
	public Object getItem(int position) {
		return attributes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AttributeViewHolder holder;
		if (convertView == null) {
			holder = new AttributeViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_attribute_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_attribute);
			convertView.setTag(holder);
		} else {
			holder = (AttributeViewHolder) convertView.getTag();
		}
		holder.checkBox.setText(attributes.get(position).getProductAttributeName());
		// Replaced on each bind so position refers to the attribute now shown. The click has
		// already toggled the box when onClick runs, so isChecked gives the state just chosen.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.checkBox.isChecked()) {
					activity.setAttributeSelected(attributes.get(position).getProductAttributeCode(), true);
				}
				else {
					activity.setAttributeSelected(attributes.get(position).getProductAttributeCode(), false);
				}
			}
		});
		return convertView;
	}

	final static class AttributeViewHolder {
		CheckBox checkBox;
	}
}
