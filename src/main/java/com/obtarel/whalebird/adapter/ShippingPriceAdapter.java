/*
 * Lists shipping quotes for a package, one row per method with its name. When a quote's status is
 * not "0", the row shows a total of freight, insurance and an optional extra fee, plus an arrival
 * range built from the quote's min and max dates. Status "0" hides the price and shows a
 * not-supported message instead. The first row gets a top background drawable and every other row
 * a middle one, and rows reuse a holder stored in the view tag.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.common.utils.StringUtils;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.ShippingMethodPrice;
import com.obtarel.whalebird.utils.AmountFormatter;

import java.util.List;

public class ShippingPriceAdapter extends BaseAdapter {
	private Context context = null;
	private List<ShippingMethodPrice> prices = null;
	/**
	 * An optional fee added to every quote; null or empty counts as 0, and any other value must
	 * parse as a double.
	 */
	private String extraFee = null;

	public ShippingPriceAdapter(Context context, List<ShippingMethodPrice> prices, String extraFee) {
		this.context = context;
		this.prices = prices;
		this.extraFee = extraFee;
	}

	@Override
	public int getCount() {
		return prices.size();
	}

	@Override
	public Object getItem(int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShippingPriceViewHolder holder;

		if (convertView == null) {
			holder = new ShippingPriceViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_shipping_price_item, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.text_shipping_name);
			holder.priceText = (TextView)convertView.findViewById(R.id.text_shipping_price);
			holder.statusText = (TextView)convertView.findViewById(R.id.text_shipping_status);
			holder.backgroundLayout = (LinearLayout)convertView.findViewById(R.id.layout_background);
			convertView.setTag(holder);
		} else {
			holder = (ShippingPriceViewHolder)convertView.getTag();
		}

		holder.nameText.setText(prices.get(position).getShippingMethodCnName());
		if ("0".equals(prices.get(position).getStatus())) {
			// INVISIBLE rather than GONE keeps the price's space in the row layout.
			holder.priceText.setVisibility(View.INVISIBLE);
			holder.statusText.setText("不支持配送当前包裹");
		} else {
			holder.priceText.setVisibility(View.VISIBLE);

			// Double.parseDouble throws NumberFormatException on non-numeric text and
			// NullPointerException on null, so both fields must hold numbers for any quote whose
			// status is not "0".
			double freight = Double.parseDouble(prices.get(position).getPredictionFreight());
			double insurance = Double.parseDouble(prices.get(position).getPremiumsCost());
			double fee = 0;
			if (!StringUtils.isEmpty(extraFee))
				fee = Double.parseDouble(extraFee);

			// For example, freight 30.5, insurance 2 and fee 1 gives 33.5, which AmountFormatter then
			// formats.
			holder.priceText.setText("¥" + AmountFormatter.format(freight + insurance + fee));


			// Dates are taken as YYYY-MM-DD. substring(5) drops the year and its dash, and replace
			// turns the remaining dash into 月, so MM-DD becomes MM月DD before 日 is appended. A
			// string shorter than five characters throws.
			String minDate = prices.get(position).getPredictionArriveDayMin();
			minDate = minDate.substring(5, minDate.length()).replace("-", "月");
			String maxDate = prices.get(position).getPredictionArriveDayMax();
			maxDate = maxDate.substring(5, maxDate.length()).replace("-", "月");
			holder.statusText.setText("预计" + minDate + "日至" + maxDate + "日送达");
		}

		// Only position 0 gets the top drawable. Setting the background in both cases resets
		// recycled rows.
		if (position == 0)
			holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_package_top));
		else
			holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_package_middle));

		return convertView;
	}

	final static class ShippingPriceViewHolder {
		TextView nameText;
		TextView priceText;
		TextView statusText;
		LinearLayout backgroundLayout;
	}
}
