/*
 * Supplies a drop-down or list with one row per Country, each row showing the country's Chinese
 * name, and reuses inflated rows through a holder stored in the row's tag.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Country;

import java.util.List;

/**
 * 类描述: 国家下拉列表展示
 */
public class CountryAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The constructor keeps the caller's list reference rather than a copy, so changes the caller
     * makes to that list show up on the next redraw.
     */
    private List<Country> countries = null; // 国家列表

    public CountryAdapter(Context context, List<Country> countries) {

        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so a country's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CountryViewHolder holder;
        // A null convertView means there is no recycled row to reuse; the new row stores its
        // holder as a tag so later binds can skip findViewById.
        if (convertView == null) {
            holder = new CountryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country_spinner, null);
            holder.countryNameText = (TextView) convertView.findViewById(R.id.item_spinner_2);

            convertView.setTag(holder);
        } else {

            holder = (CountryViewHolder) convertView.getTag();
        }

        // This runs for new and recycled rows alike, so a reused row always shows the name for its
        // current position.
        holder.countryNameText.setText(countries.get(position).getCountryCnName());

        return convertView;
    }

    /**
     * 内部类描述: 列表项视图持有者
     */
    static final class CountryViewHolder {

        TextView countryNameText; // 国家名称
    }
}
