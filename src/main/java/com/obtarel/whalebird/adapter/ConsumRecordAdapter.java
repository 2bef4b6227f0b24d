/*
 * Adapts a list of UserAccount records to rows, reusing the row views that the list hands back.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.activity.ConsumDetailActivity;
import com.obtarel.whalebird.bean.UserAccount;

import java.util.List;

/**
 * Income and expense records: description, time, amount (- for a payment, + for a top-up) and
 * the balance after it. A tap opens the record screen.
 */
public class ConsumRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the count and the rows follow whatever this list holds.
     */
    private List<UserAccount> accounts;

    public ConsumRecordAdapter(Context context, List<UserAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every text and the click listener are set again
        // below, so no old value survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consum_record, parent, false);
        }
        // Only trade type "2" gets "+"; any other type, null included, gets "-", e.g. type "2"
        // with amount 50 shows "+50".
        UserAccount account = accounts.get(position);
        ((TextView) convertView.findViewById(R.id.tradeDescText)).setText(account.getTradeDesc());
        ((TextView) convertView.findViewById(R.id.createTimeText)).setText(account.getCreateTime());
        ((TextView) convertView.findViewById(R.id.tradeAmountText))
                .setText(("2".equals(account.getTradeType()) ? "+" : "-") + account.getTradeAmount());
        ((TextView) convertView.findViewById(R.id.currentAmountText)).setText("余额 " + account.getCurrentAmount());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen is started without the tapped record.
                context.startActivity(new Intent(context, ConsumDetailActivity.class));
            }
        });
        return convertView;
    }
}
