/*
 * Shows product categories as a list of buttons, each labelled with the category's
 * getProductAttributeName value. Rows are reused through a holder kept in the view tag.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.ProductCategory;

import java.util.List;

public class ProductCategoryAdapter extends BaseAdapter {
	private Context context = null;
	private List<ProductCategory> categories = null;

	public ProductCategoryAdapter(Context context, List<ProductCategory> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;

		if (convertView == null) {
			holder = new CategoryViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_category_item, null);
			// Setting the tag before looking up the button still works, because the tag holds the
			// same holder object that the next line fills in.
			convertView.setTag(holder);
			holder.button = (Button)convertView.findViewById(R.id.bt_category);
		}
		else {
			holder = (CategoryViewHolder)convertView.getTag();
		}
		// Only the text is bound here; this adapter attaches no click listener to the button.
		holder.button.setText(categories.get(position).getProductAttributeName());

		return convertView;
	}

	final static class CategoryViewHolder {
		Button button;
	}
}
