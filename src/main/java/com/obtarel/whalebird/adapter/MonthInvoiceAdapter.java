/*
 * Feeds an expandable list of invoices grouped by month: groups holds the title strings and
 * children holds, at the same index, the invoices under each title. Child rows show the amount,
 * the time and a check box that mirrors each invoice's isCheck. The name and label lines show
 * either the consumed amount or sender and recipient details, chosen by displayType at
 * construction. A tap on the check box is forwarded as an item click on the parent
 * ExpandableListView, so box taps and row taps reach one click handler. Views are reused through
 * holders stored in tags.
 */
package com.obtarel.whalebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.MonthInvoice;

import java.util.List;

public class MonthInvoiceAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    private List<String> groups = null;
    /**
     * Must stay parallel to groups: getChildrenCount(i) reads children.get(i), so a group with no
     * matching child list throws IndexOutOfBoundsException.
     */
    private List<List<MonthInvoice>> children = null;
    /**
     * The constructor always overwrites this default. A null argument stays null and falls into
     * the sender/recipient branch, because "1".equals(null) is false.
     */
    private String displayType = "1";

    public MonthInvoiceAdapter(Context context, List<String> groups, List<List<MonthInvoice>> children, String displayType) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.displayType = displayType;
    }

    @Override
    public MonthInvoice getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's index within its group serves as its id.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder childHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_month_consume_item, null);
            childHolder = new ChildViewHolder();
            childHolder.nameText = (TextView)convertView.findViewById(R.id.name_text);
            childHolder.amountText = (TextView)convertView.findViewById(R.id.amount_text);
            childHolder.timeText = (TextView)convertView.findViewById(R.id.time_text);
            childHolder.labelText = (TextView)convertView.findViewById(R.id.label_text);
            childHolder.consumeLabel = (TextView) convertView.findViewById(R.id.label_consume);
            childHolder.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
            convertView.setTag(childHolder);
        }
        else {
            childHolder = (ChildViewHolder)convertView.getTag();
        }

        // Every shown field is rewritten on each bind, because the view may be recycled from
        // another child.
        childHolder.amountText.setText(children.get(groupPosition).get(childPosition).getInvoiceAmount());
        childHolder.timeText.setText(children.get(groupPosition).get(childPosition).getCreateTime());
        // The box state is read from the model's isCheck on every bind; nothing in this adapter
        // writes isCheck.
        childHolder.checkBox.setChecked(children.get(groupPosition).get(childPosition).isCheck);
        // type "1" shows the consumed amount, any other type shows sender and recipient
        if ("1".equals(displayType)) {
            // consumeLabel is shown only in this mode and hidden in the other, so recycled rows
            // never keep the wrong visibility.
            childHolder.consumeLabel.setVisibility(View.VISIBLE);
            childHolder.labelText.setText("消费金额");
            childHolder.nameText.setText(children.get(groupPosition).get(childPosition).getConsumeAmount());
        }
        else {
            childHolder.consumeLabel.setVisibility(View.GONE);
            // Joins the two values with three spaces; for example, sender name "A" and city "B"
            // become "A   B".
            childHolder.labelText.setText(children.get(groupPosition).get(childPosition).getSenderName()
                    + "   " + children.get(groupPosition).get(childPosition).getSenderCity());
            childHolder.nameText.setText(children.get(groupPosition).get(childPosition).getRecipientName()
                    + "   " + children.get(groupPosition).get(childPosition).getRecipientCountryName());
        }

        // Attached anew on each bind so the group and child indices captured here belong to the
        // child now shown.
        childHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled as a tap on the row, which flips isCheck and updates the lists and total.
                ExpandableListView listView = (ExpandableListView) parent;
                // The packed group/child position is turned into the flat index that
                // performItemClick expects, which counts every group header and expanded child
                // above it. For example, with group 0 expanded showing two children, child 0 of
                // group 1 sits at flat position 4: group 0, its two children, group 1, then this
                // child. The cast requires parent to be an ExpandableListView.
                listView.performItemClick(v, listView.getFlatListPosition(
                        ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), childPosition);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_month_consume_group, null);
            groupHolder = new GroupViewHolder();
            groupHolder.titleText = (TextView)convertView.findViewById(R.id.group_title);
            convertView.setTag(groupHolder);
        }
        else {
            groupHolder = (GroupViewHolder)convertView.getTag();
        }

        groupHolder.titleText.setText(groups.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets every child row be enabled and selectable in the list.
        return true;
    }

    /**
     * Caches the six child-row views found once at inflation.
     */
    class ChildViewHolder {
        public TextView nameText;
        public TextView amountText;
        public TextView timeText;
        public TextView labelText;
        public TextView consumeLabel;
        public CheckBox checkBox;
    }

    /**
     * Caches the title view of a group header.
     */
    class GroupViewHolder {
        public TextView titleText;
    }
}
