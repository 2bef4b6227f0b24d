/*
 * Renders chat customers as list rows with name, last message, send time, customer type, an
 * unread-count badge and a round avatar loaded through Universal Image Loader. The constructor
 * builds one DisplayImageOptions shared by every row. getView binds one Customer per position onto
 * a view recycled through a tagged ViewHolder. The adapter only reads the list, so any change to
 * it comes from outside.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.common.util.StringUtils;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Customer;
import com.obtarel.whalebird.widgets.CircleImageView;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {

    private Context context;
    private List<Customer> customers = null;
    private DisplayImageOptions imageOptions;

    public CustomerAdapter(Context context, List<Customer> customers) {
        this.context = context;
        this.customers = customers;
        // Both an empty URI and a failed load show ic_avatar_default. With memory and disk caching
        // off, every bind fetches the avatar again.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_avatar_default)
                .showImageOnFail(R.mipmap.ic_avatar_default)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
    }

    @Override
    public int getCount() {
        // customers must not be null, since size is called on it directly.
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a new row inflates item_customer and looks up its six children; a recycled row
        // reads them back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.chatText = (TextView) convertView.findViewById(R.id.chatText);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.head_portrait);
            holder.typeText = (TextView) convertView.findViewById(R.id.customer_type_text);
            holder.unreadText = (TextView) convertView.findViewById(R.id.unread_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every text field is set on every bind, so a recycled row never keeps the previous
        // customer's values.
        holder.nameText.setText(customers.get(position).getCustomerName());
        holder.chatText.setText(customers.get(position).getChatContent());
        holder.timeText.setText(customers.get(position).getSendTime());
        holder.typeText.setText(customers.get(position).getCustomerType());

        // The badge is hidden for an empty count and for "0", using INVISIBLE rather than GONE so
        // the row keeps its layout space. Any other string, such as "3", is shown as given, not
        // parsed.
        if (StringUtils.isEmpty(customers.get(position).getNotReadNumber())) {
            holder.unreadText.setVisibility(View.INVISIBLE);
        } else if ("0".equals(customers.get(position).getNotReadNumber())) {
            holder.unreadText.setVisibility(View.INVISIBLE);
        } else {
            // a recycled row may have hidden the badge
            holder.unreadText.setVisibility(View.VISIBLE);
            holder.unreadText.setText(customers.get(position).getNotReadNumber());
        }

        // An empty path shows the options' empty-address image, so a recycled row does not keep
        // the previous customer's avatar.
        ImageLoader.getInstance().displayImage(
                customers.get(position).getHeadPortraitPath(),
                holder.avatarImage,
                imageOptions
        );
        return convertView;
    }

    static final class ViewHolder {
        TextView nameText;
        TextView chatText;
        TextView timeText;
        TextView typeText;
        TextView unreadText;
        CircleImageView avatarImage;
    }
}
