/*
 * Backs an expandable list of packages grouped under headers. groupNames gives one header per
 * group, and childPackages holds that group's packages at the same index, so the two lists must
 * line up in size and order. getChildView fills in a package row and picks its status text,
 * colour, icon and action hint from showStatus; for status "5" it also uses the numeric
 * packageStatus, and for several statuses it uses lanshouType to pick the icon. Each row's action
 * button opens a detail screen chosen by status, passing the package id, status and send code as
 * extras.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.PackageDetailMainActivity;
import com.obtarel.whalebird.bean.Package;

import java.util.List;

/**
 * 类描述: 包裹列表展示
 */
public class PackageExpandableAdapter extends BaseExpandableListAdapter {

    private Context context = null;
    /**
     * Headers by group position; getGroupCount, getGroup and getGroupView all read from here.
     */
    private List<String> groupNames = null; // 包裹分组名称集合
    /**
     * The outer index is the group position and the inner index is the child position. The outer
     * list must have an entry for every group in groupNames, or getChildrenCount will go out of
     * range.
     */
    private List<List<Package>> childPackages = null; // 包裹列表

    public PackageExpandableAdapter(Context context, List<String> groupNames, List<List<Package>> childPackages) {

        this.context = context;
        this.groupNames = groupNames;
        this.childPackages = childPackages;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable. The ids handed out are plain positions from getGroupId and
        // getChildId.
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters of item_package_child
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package_child, null);
            holder = new ChildViewHolder();
            holder.sendCodeText = (TextView) convertView.findViewById(R.id.text_sendcode);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.text_create_time);
            holder.recipientNameText = (TextView) convertView.findViewById(R.id.text_recipientname);
            holder.senderCountryText = (TextView) convertView.findViewById(R.id.text_sendercountry);
            holder.senderNameText = (TextView) convertView.findViewById(R.id.text_sendername);
            holder.recipientCountryText = (TextView) convertView.findViewById(R.id.text_recipientcountry);
            holder.normalStatusLayout = (LinearLayout) convertView.findViewById(R.id.layout_item_status);
            holder.pendingStatusLayout = (LinearLayout) convertView.findViewById(R.id.layout_item_status2);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.image_status);
            holder.statusText = (TextView) convertView.findViewById(R.id.text_item_status);
            holder.actionText = (TextView) convertView.findViewById(R.id.text_action);
            holder.actionButton = (Button) convertView.findViewById(R.id.button_action);

            convertView.setTag(holder);
        } else {

            holder = (ChildViewHolder) convertView.getTag();
        }

        // Text fields are refreshed on every bind, so a recycled row never keeps data from the
        // package it showed before.
        holder.sendCodeText.setText(childPackages.get(groupPosition).get(childPosition).getSendCode());
        holder.createTimeText.setText(childPackages.get(groupPosition).get(childPosition).getCreateTime());
        holder.recipientNameText.setText(childPackages.get(groupPosition).get(childPosition).getRecipientName());
        holder.senderNameText.setText(childPackages.get(groupPosition).get(childPosition).getSenderName());
        holder.senderCountryText.setText(childPackages.get(groupPosition).get(childPosition).getSenderCountryName());
        holder.recipientCountryText.setText(childPackages.get(groupPosition).get(childPosition).getRecipientCountryName());
        // A new listener is set on every bind. It captures the final group and child positions and
        // reads the package at those positions when clicked, not when bound.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three extras are read from the package at click time. The target screen is
                // chosen by the status check below.
                Intent intent = new Intent();
                intent.putExtra("packageid", childPackages.get(groupPosition).get(childPosition).getPackageId());
                intent.putExtra("showstatus", childPackages.get(groupPosition).get(childPosition).getShowStatus());
                intent.putExtra("sendcode", childPackages.get(groupPosition).get(childPosition).getSendCode());
                // Statuses "0", "1", "2" and "3" open the abnormal detail screen. Any other value,
                // "-1" and "4" through "8" included, opens the main detail screen. Because equals
                // is called on the status itself, showStatus must not be null here.
                if (childPackages.get(groupPosition).get(childPosition).getShowStatus().equals("0") || childPackages.get(groupPosition).get(childPosition).getShowStatus().equals("1") || childPackages.get(groupPosition).get(childPosition).getShowStatus().equals("2") || childPackages.get(groupPosition).get(childPosition).getShowStatus().equals("3")) {

                    intent.setClass(context, PackageDetailAbnormalActivity.class);
                    context.startActivity(intent);
                } else {

                    intent.setClass(context, PackageDetailMainActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // The branches below compare with "x".equals(showStatus), so a null status matches none of
        // them and lands in the final else.
        String showStatus = childPackages.get(groupPosition).get(childPosition).getShowStatus();
        // Status "1" swaps in the second status layout and hides the normal one. The icon, text
        // and action hint are left as they are.
        if ("1".equals(showStatus)) {
            holder.normalStatusLayout.setVisibility(View.GONE);
            holder.pendingStatusLayout.setVisibility(View.VISIBLE);
        } else if ("2".equals(showStatus)) { // 待补缴运费
            // Each remaining branch sets the visibility of both layouts, the icon and the action
            // hint, because a recycled row may have been hidden or changed by a different branch.
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            // The red text, warning icon and visible "现在处理" hint mark statuses "2", "3" and "0" as
            // needing action.
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_warn));
            holder.statusText.setText("需补缴运费");
            holder.actionText.setText("现在处理");
        } else if ("3".equals(showStatus)) { // 包裹存在异常
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_warn));
            holder.statusText.setText("包裹存在异常");
            holder.actionText.setText("现在处理");
        } else if ("4".equals(showStatus)) { // 等待上门揽收
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Status "4" shows black text and the normal icon, with no action hint.
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black_text));
            holder.statusText.setText("等待上门揽收");
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
        } else if ("6".equals(showStatus)) { // 已妥投
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            // Only status "6" uses orange text. Its icon depends on lanshouType like the other
            // non-action statuses.
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
            // A lanshouType of "1" selects the status_lanshou_success icon; any other value, null
            // included, selects status_normal.
            if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_lanshou_success));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
            }
            holder.statusText.setText("已妥投");
        } else if ("5".equals(showStatus)) { // 按包裹状态细分显示
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black_text));
            if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_lanshou_success));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
            }

            if (childPackages.get(groupPosition).get(childPosition).getPackageStatus() == 30) { // 已寄出或已揽收
                if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                    holder.statusText.setText("已寄出");
                } else {
                    holder.statusText.setText("已揽收");
                }
            } else if (40 <= childPackages.get(groupPosition).get(childPosition).getPackageStatus() && childPackages.get(groupPosition).get(childPosition).getPackageStatus() < 80) { // 到达处理中心
                holder.statusText.setText("到达处理中心");
            } else if (childPackages.get(groupPosition).get(childPosition).getPackageStatus() == 80) { // 已出境
                holder.statusText.setText("已出境");
            } else if (childPackages.get(groupPosition).get(childPosition).getPackageStatus() == 81) { // 目的国派送中
                holder.statusText.setText("目的国派送中");
            } else {
                // Any other packageStatus, such as 20 or 90, gets empty text, which also clears
                // text left in a recycled row.
                holder.statusText.setText("");
            }
        } else if ("0".equals(showStatus)) { // 该状态表示未支付
            // Status "0" uses the same red, warning and action-hint style as "2" and "3"; only the
            // status text differs.
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_warn));
            holder.statusText.setText("等待支付");
            holder.actionText.setText("现在处理");
        } else if ("-1".equals(showStatus)) { // 该状态表示已作废
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black_text));

            if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_lanshou_success));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
            }
            holder.statusText.setText("已作废");
        } else if ("7".equals(showStatus)) { // 该状态表示等待退还
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black_text));

            if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_lanshou_success));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
            }
            holder.statusText.setText("等待退还");
        } else if ("8".equals(showStatus)) { // 该状态表示已退还
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black_text));

            if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_lanshou_success));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
            }
            holder.statusText.setText("已退还");
        } else {
            // Any status not matched above, null included, shows the normal layout with black text
            // and an icon chosen by lanshouType.
            holder.normalStatusLayout.setVisibility(View.VISIBLE);
            holder.pendingStatusLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black_text));

            if ("1".equals(childPackages.get(groupPosition).get(childPosition).getLanshouType())) { // 该包裹为揽收包裹
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_lanshou_success));
            } else {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.status_normal));
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position must be a valid index into childPackages.
        return childPackages.get(groupPosition).size();
    }

    @Override
    public Package getChild(int groupPosition, int childPosition) {
        return childPackages.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so two children in different groups can share an
        // id.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Group headers use the same recycle-and-tag pattern as child rows, but with only the
            // name view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package_group, null);
            holder = new GroupViewHolder();
            holder.groupNameText = (TextView) convertView.findViewById(R.id.text_groupname);

            convertView.setTag(holder);
        } else {

            holder = (GroupViewHolder) convertView.getTag();
        }

        // The header text comes from groupNames at the same position.
        holder.groupNameText.setText(groupNames.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so package rows can respond to clicks.
        return true;
    }

    /**
     * 内部类描述: 分组视图持有者
     */
    class GroupViewHolder {
        /**
         * The header's group name view.
         */
        public TextView groupNameText;
    }

    /**
     * 内部类描述: 子项视图持有者
     */
    class ChildViewHolder {
        /**
         * Views found once per inflated child row and reused on each bind.
         */
        public TextView sendCodeText;
        public TextView createTimeText;
        public TextView senderNameText;
        public TextView recipientNameText;
        public TextView senderCountryText;
        public TextView recipientCountryText;
        /**
         * The normal status area, holding the status icon, status text and action hint. It is
         * hidden only for status "1".
         */
        public LinearLayout normalStatusLayout;
        /**
         * The second status area. It is shown only for status "1".
         */
        public LinearLayout pendingStatusLayout;
        public ImageView statusIcon;
        public TextView statusText;
        /**
         * The action hint, "现在处理". It is visible only for statuses "0", "2" and "3".
         */
        public TextView actionText;
        /**
         * Opens the detail screen. Its click listener is replaced on every bind.
         */
        public Button actionButton;
    }
}
