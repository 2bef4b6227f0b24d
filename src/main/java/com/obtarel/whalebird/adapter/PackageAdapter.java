/*
 * Shows packages as list rows: send code, creation time, sender and recipient names and countries,
 * plus a status area chosen from the package's showStatus string. getView first hides the hint,
 * arrow, remark, action and flag views and fills the fixed text fields. It then runs one branch of
 * an if-chain keyed on showStatus, which picks the status layout, the status colour and icon, and
 * the label. Branch "5" further maps the numeric getPackageStatus to a label, and most branches
 * pick the pickup icon when getLanshouType is "1". Colours and drawables are fetched from the
 * context's resources on each bind.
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

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Package;

import java.util.List;

/**
 * Holds the list by reference and never alters it; the list must not be null because getCount
 * calls size on it.
 */
public class PackageAdapter extends BaseAdapter {

    private Context context;
    private List<Package> packages = null;

    public PackageAdapter(Context context, List<Package> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A fresh row inflates item_package and caches its fifteen child views in the holder; a
        // recycled row reads them back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package, null);
            holder.sendCodeText = (TextView) convertView.findViewById(R.id.send_code_text);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.create_time_text);
            holder.recipientNameText = (TextView) convertView.findViewById(R.id.recipient_name_text);
            holder.senderCountryText = (TextView) convertView.findViewById(R.id.sender_country_text);
            holder.senderNameText = (TextView) convertView.findViewById(R.id.sender_name_text);
            holder.recipientCountryText = (TextView) convertView.findViewById(R.id.recipient_country_text);
            holder.statusLayoutA = (LinearLayout) convertView.findViewById(R.id.status_layout_a);
            holder.statusLayoutB = (LinearLayout) convertView.findViewById(R.id.status_layout_b);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
            holder.remarkText = (TextView) convertView.findViewById(R.id.remark_text);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_icon);
            holder.hintText = (TextView) convertView.findViewById(R.id.hint_text);
            holder.flagIcon = (ImageView) convertView.findViewById(R.id.flag_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hiding these five first matters because rows are recycled: a row that last showed an
        // action label would otherwise keep it. Of these, only actionText is turned back on below,
        // in the "0", "2" and "3" branches.
        holder.hintText.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.GONE);
        holder.remarkText.setVisibility(View.GONE);
        holder.actionText.setVisibility(View.GONE);
        holder.flagIcon.setVisibility(View.GONE);
        holder.sendCodeText.setText(packages.get(position).getSendCode());
        holder.createTimeText.setText(packages.get(position).getCreateTime());
        holder.recipientNameText.setText(packages.get(position).getRecipientName());
        holder.senderNameText.setText(packages.get(position).getSenderName());
        holder.senderCountryText.setText(packages.get(position).getSenderCountryName());
        holder.recipientCountryText.setText(packages.get(position).getRecipientCountryName());
        // Compared as strings with the constant first, so a null showStatus matches no branch and
        // ends in the final else.
        String showStatus = packages.get(position).getShowStatus();
        // Status "1" swaps in layout B and hides layout A. It sets no icon, colour or text, so
        // those views keep whatever a previous bind put in them.
        if ("1".equals(showStatus)) {
            holder.statusLayoutA.setVisibility(View.GONE);
            holder.statusLayoutB.setVisibility(View.VISIBLE);
        } else if ("2".equals(showStatus)) { // 需补缴运费
            // This branch and the "3" and "0" branches share one look: warning colour, warning
            // icon and a visible action label with the same text. Only the status label differs.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_warn_text));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_warn));
            holder.statusText.setText("需补缴运费");
            holder.actionText.setText("现在处理");
        } else if ("3".equals(showStatus)) { // 包裹异常
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_warn_text));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_warn));
            holder.statusText.setText("包裹存在异常");
            holder.actionText.setText("现在处理");
        } else if ("4".equals(showStatus)) { // 等待上门揽收
            // Status "4" uses the normal colour and icon with no action label, and it is the one
            // branch besides the warning ones that ignores getLanshouType.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_normal_text));
            holder.statusText.setText("等待上门揽收");
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
        } else if ("6".equals(showStatus)) { // 已妥投
            // Delivered uses its own delivered colour. The icon is the pickup one when
            // getLanshouType is "1" and the normal one otherwise, the same rule used by "5", "-1",
            // "7", "8" and the final else.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_delivered_text));
            if ("1".equals(packages.get(position).getLanshouType())) {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_pickup));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
            }
            holder.statusText.setText("已妥投");
        } else if ("5".equals(showStatus)) { // 运输中
            // In transit uses the normal colour and the lanshouType icon rule; its label depends
            // on the numeric status below.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_normal_text));
            if ("1".equals(packages.get(position).getLanshouType())) {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_pickup));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
            }
            // The label comes from the numeric package status: 30 gives one of two labels
            // depending on getLanshouType, 40 up to 79 gives one label, and 80 and 81 have their
            // own. For example, 55 falls in the 40 to 79 range and shows "到达处理中心", while 82 or 20
            // fall through to an empty label.
            if (packages.get(position).getPackageStatus() == 30) { // 已揽收
                if ("1".equals(packages.get(position).getLanshouType())) {
                    holder.statusText.setText("已寄出");
                } else {
                    holder.statusText.setText("已揽收");
                }
            } else if ((40 <= packages.get(position).getPackageStatus()) && (packages.get(position).getPackageStatus() < 80)) {
                holder.statusText.setText("到达处理中心");
            } else if (packages.get(position).getPackageStatus() == 80) {
                holder.statusText.setText("已出境");
            } else if (packages.get(position).getPackageStatus() == 81) {
                holder.statusText.setText("目的国派送中");
            } else {
                // Clears the label so a recycled row does not keep the previous package's text.
                holder.statusText.setText("");
            }
        } else if ("0".equals(showStatus)) { // 待支付
            // Same warning look as "2" and "3", with its own label.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_warn_text));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_warn));
            holder.statusText.setText("等待支付");
            holder.actionText.setText("现在处理");
        } else if ("-1".equals(showStatus)) { // 已作废
            // "-1", "7" and "8" differ only in their fixed label; each uses the normal colour, no
            // action label and the lanshouType icon rule.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_normal_text));
            if ("1".equals(packages.get(position).getLanshouType())) {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_pickup));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
            }
            holder.statusText.setText("已作废");
        } else if ("7".equals(showStatus)) { // 等待退还
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_normal_text));
            if ("1".equals(packages.get(position).getLanshouType())) {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_pickup));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
            }
            holder.statusText.setText("等待退还");
        } else if ("8".equals(showStatus)) { // 已退还
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_normal_text));
            if ("1".equals(packages.get(position).getLanshouType())) {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_pickup));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
            }
            holder.statusText.setText("已退还");
        } else {
            // Any other value, including null, shows layout A with the normal colour and the icon
            // rule but sets no label, so statusText keeps what it already held.
            holder.statusLayoutA.setVisibility(View.VISIBLE);
            holder.statusLayoutB.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.package_status_normal_text));
            if ("1".equals(packages.get(position).getLanshouType())) {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_pickup));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_status_normal));
            }
        }

        return convertView;
    }

    /**
     * Grouped as the fixed text fields, the status area switched per showStatus, and four views
     * that getView only ever hides.
     */
    static final class ViewHolder {
        TextView sendCodeText;
        TextView createTimeText;
        TextView senderNameText;
        TextView recipientNameText;
        TextView senderCountryText;
        TextView recipientCountryText;

        LinearLayout statusLayoutA;
        LinearLayout statusLayoutB;
        ImageView statusIcon;
        TextView statusText;
        TextView actionText;

        TextView remarkText;
        ImageView arrowIcon;
        TextView hintText;
        ImageView flagIcon;
    }
}
