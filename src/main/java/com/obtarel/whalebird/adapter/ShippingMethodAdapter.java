package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.ShippingMethodPrice;

import java.util.List;

public class ShippingMethodAdapter extends BaseAdapter {
	private Context context = null;
	private List<ShippingMethodPrice> methods = null;

	public ShippingMethodAdapter(Context context, List<ShippingMethodPrice> methods) {
		this.context = context;
		this.methods = methods;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.icon_place_holder_small)
				.showImageOnFail(R.mipmap.icon_place_holder_small)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
	}

	public int getCount() {
		return methods.size();
	}

	public Object getItem(int position) {
		return methods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ShippingMethodViewHolder holder;

		if (convertView == null) {
			holder = new ShippingMethodViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_shipping_method_item, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.text_shipping_method);
			holder.logoImage = (ImageView)convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (ShippingMethodViewHolder)convertView.getTag();
		}

		holder.nameText.setText(methods.get(position).getShippingMethodCnName());

		String imageUrl = methods.get(position).getImageUrl();
		// TextUtils.isEmpty covers both null and "", and either one skips the image load.
		if (!TextUtils.isEmpty(imageUrl)) {
			if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
				// "drawable://<name>" becomes "drawable://<resource id>"
				if (imageUrl.contains("drawable://")) {
					String drawableName = imageUrl.substring(11);
					int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
					imageUrl = "drawable://" + drawableId;
				} else {
					imageUrl = "file://" + imageUrl;
				}
			}
			// Glide shows the small placeholder while the image loads and again if the load fails.
			com.bumptech.glide.Glide.with(context)
					.load(imageUrl)
					.placeholder(R.mipmap.icon_place_holder_small)
					.error(R.mipmap.icon_place_holder_small)
					.into(holder.logoImage);
		}
		return convertView;
	}

	final static class ShippingMethodViewHolder {
		TextView nameText;
		ImageView logoImage;
	}
}
