/*
 * Shows a country list in which some entries are letter headers and the rest are countries,
 * choosing layout 0 or 1 from Country.isIndex(). Header rows show the entry's first word, and
 * country rows show its two names (CN and EN). Country rows forward taps to the
 * OnItemClickListener that was set when their holder was created.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Country;
import com.obtarel.whalebird.widgets.OnItemClickListener;

import java.util.List;

public class IndexBarAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Country> countries;

    private OnItemClickListener itemClickListener;

    public IndexBarAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers use type 0 and countries type 1; onCreateViewHolder and onBindViewHolder both
        // rely on this pairing to cast holders.
        if (countries.get(position).isIndex()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) { // index
            IndexViewHolder indexHolder = (IndexViewHolder) holder;
            indexHolder.indexText.setText(countries.get(position).getFirstWord());
        } else { // country
            CountryViewHolder cityHolder = (CountryViewHolder) holder;
            cityHolder.countryCnNameText.setText(countries.get(position).getCountryCnName());
            cityHolder.countryEnNameText.setText(countries.get(position).getCountryEnName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Child views are looked up here and stored on the holder, so binding only sets text.
        if (viewType == 0) { // index
            View view = LayoutInflater.from(context).inflate(R.layout.item_index, parent, false);
            IndexViewHolder indexHolder = new IndexViewHolder(view);
            indexHolder.indexText = (TextView) view.findViewById(R.id.text_index);
            return indexHolder;
        } else { // country
            View view = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
            // The listener is copied into the holder now, so setOnItemClickListener must be called
            // before rows are created; holders built earlier keep the old or null listener.
            CountryViewHolder cityHolder = new CountryViewHolder(view, itemClickListener);
            cityHolder.countryCnNameText = (TextView) view.findViewById(R.id.text_country_cn_name);
            cityHolder.countryEnNameText = (TextView) view.findViewById(R.id.text_country_en_name);
            return cityHolder;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private static class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView countryCnNameText;
        TextView countryEnNameText;
        private OnItemClickListener clickListener;

        CountryViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position in the adapter; a null listener makes this tap
            // throw.
            clickListener.onItemClick(v, getPosition());
        }
    }

    private static class IndexViewHolder extends RecyclerView.ViewHolder {

        TextView indexText;

        IndexViewHolder(View itemView) {
            super(itemView);
        }
    }
}
