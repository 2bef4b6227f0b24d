/*
 * Binds a list of Address beans to rows of an address-management screen, showing the name with the
 * phone and a one-line address. Each row's controls call back into AddressmanageActivity. getView
 * fills a cached ViewHolder, then attaches three edit handlers that call activity.editAddress and
 * three delete handlers (DeleteClickListener, ConfirmDeleteListener, DeleteIconListener). Each
 * delete handler opens a confirmation dialog. Those handlers read this adapter's package-private
 * fields directly and, after activity.deleteAddress, call removeItem. The list passed in must
 * therefore be mutable, and the caller's own list shrinks with it.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.common.util.StringUtils;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.activity.AddressmanageActivity;
import com.obtarel.whalebird.bean.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    /**
     * Left package-private so the delete listener and dialog classes in this package can read
     * context, addresses, activity and addressType.
     */
    Context context;
    List<Address> addresses = null;
    AddressmanageActivity activity;
    /**
     * Decides which id a delete sends: "2" uses getLanshouAddressId, and any other value,
     * including this default, uses getUserAddressId.
     */
    String addressType = "0";

    public AddressAdapter(
            Context context,
            List<Address> addresses,
            AddressmanageActivity activity,
            String addressType) {
        this.context = context;
        this.addresses = addresses;
        this.activity = activity;
        this.addressType = addressType;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called on it directly.
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when removeItem drops an earlier row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a newly inflated row looks up its children; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.addressText = (TextView) convertView.findViewById(R.id.addressText);
            holder.editLink = (TextView) convertView.findViewById(R.id.editLink);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.deleteButton);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.edit_icon);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(
                addresses.get(position).getName()
                        + " " + addresses.get(position).getPhone());
        // When isEmpty reports no state value, the row falls back to getStateName and getCityName.
        // For example, state "", stateName "A", cityName "B" and address1 "C" give "A B C".
        // Otherwise state, city and address1 are joined the same way.
        if (StringUtils.isEmpty(addresses.get(position).getState())) {
            holder.addressText.setText(
                    addresses.get(position).getStateName()
                            + " "
                            + addresses.get(position).getCityName()
                            + " " + addresses.get(position).getAddress1());
        } else {
            holder.addressText.setText(
                    addresses.get(position).getState()
                            + " "
                            + addresses.get(position).getCity()
                            + " " + addresses.get(position).getAddress1());
        }
        // Listeners are replaced on every bind, so a recycled row acts on the position it now
        // shows rather than the one it was built for.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        holder.deleteIcon.setOnClickListener(new ConfirmDeleteListener(this, position));
        holder.deleteLayout.setOnClickListener(new DeleteIconListener(this, position));
        // All three edit views send the same position to editAddress.
        holder.editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editAddress(position);
            }
        });
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editAddress(position);
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editAddress(position);
            }
        });
        return convertView;
    }

    /**
     * Removes the entry from the list given to the constructor and redraws. The dialog listeners
     * call this only after deleteAddress has read the id at the same position.
     */
    public void removeItem(int position) {
        this.addresses.remove(position);
        notifyDataSetChanged();
    }

    static final class ViewHolder {

        TextView nameText;
        TextView addressText;
        TextView editLink;
        TextView deleteButton;
        LinearLayout editLayout;
        ImageView editIcon;
        LinearLayout deleteLayout;
        ImageView deleteIcon;
    }
}
