/*
 * Lets the user choose billed consumption records, by month when applyType is "1" (task 1001) or
 * by parcel otherwise (task 1003), and go on to invoice submission. Both loads call one endpoint
 * with applyType, and onSuccess reads the month or parcel list and shows each record as its own
 * expanded group with one child. Child taps and the select-all box keep each child's isCheck flag,
 * the running totalAmount and the selectedMonths or packageIds list in step. Submit sends that
 * selection as task 1002 and, on success, opens the submit screen with the figures the server
 * returns.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sd.core.util.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.MonthInvoiceAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.InvoiceApplyNextStepResponse;
import com.obtarel.whalebird.base.models.response.MonthInvoiceResponse;
import com.obtarel.whalebird.bean.Invoice;
import com.obtarel.whalebird.bean.MonthInvoice;
import com.obtarel.whalebird.utils.AmountFormatter;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;
import java.util.List;

public class InvoiceApplyActivity extends NetworkBaseActivity {
    private ExpandableListView expandableList = null;
    private List<String> groupTitles = null;
    /**
     * Parallel to groupTitles, one single-record list per group; the adapter is given these lists,
     * so isCheck set here shows after notifyDataSetChanged.
     */
    private List<List<MonthInvoice>> childItems = null;
    private MonthInvoiceAdapter adapter = null;
    private Button submitButton;
    private TextView totalAmountText;

    /**
     * Records of the last load; each becomes one group title and one one-element child list.
     */
    private List<MonthInvoice> monthInvoices;
    /**
     * Sum of the invoice amounts of the checked records; changed step by step by child taps and
     * rebuilt by select-all.
     */
    private double totalAmount = 0;
    private String applyType = "1";
    private CheckBox selectAllBox;
    /**
     * Only the list matching applyType is filled; the other stays empty and is still put into the
     * Invoice.
     */
    private  List<Integer> packageIds=new ArrayList<>();
    private   List<String> selectedMonths=new ArrayList<>();
    private   Invoice invoice;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply);
        expandableList = (ExpandableListView) findViewById(R.id.expandableList);
        expandableList.setGroupIndicator(null); // 不显示分组前面的标识
        intent = this.getIntent();
         // intent is stored first because initViews reads applyType from it.
         initViews();
    }


    private void initViews() {

        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleheaderbar);
        submitButton = (Button) findViewById(R.id.btn_submit);
        totalAmountText = (TextView) findViewById(R.id.tv_profit);
        selectAllBox = (CheckBox) findViewById(R.id.cb_index_group);
        applyType = intent.getStringExtra("applyType");
        // The loading indicator is closed in onSuccess or onFailure of the load task.
        showLoading("请求中...");
        if("1".equals(applyType)) {
            titleBar.setTitleText("按月份");
            doRequest(1001);
        }else{
            titleBar.setTitleText("按包裹");
            doRequest(1003);
        }
        // 单击提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Invoice is built on each submit; an empty selection for the current mode
                // stops here with a prompt.
                invoice = new Invoice();
                if ("1".equals(applyType)) {
                    if (selectedMonths.size() == 0) {
                        ToastUtil.showToast(InvoiceApplyActivity.this, "请选择消费记录");
                        return;
                    }
                } else {
                    if (packageIds.size() == 0) {
                        ToastUtil.showToast(InvoiceApplyActivity.this, "请选择消费记录");
                        return;
                    }
                }
                invoice.setApplyType(applyType);
                invoice.setPackageIds(packageIds);
                invoice.setMonths(selectedMonths);
                // No loading indicator is shown for 1002, and its handlers dismiss none.
                doRequest(1002);

            }
        });

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 拦截分组点击，分组不会折叠
                if (groupTitles.get(groupPosition).isEmpty()) {
                }
                // Returning true consumes the tap, so groups stay expanded.
                return true;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Toggles the tapped record. Example: checking amounts "12.5" and "30" gives 42.5;
                // unchecking "30" leaves 12.5. A record with an empty amount changes the selection
                // but not the total.
                if (adapter.getChild(groupPosition, childPosition).isCheck) {
                    adapter.getChild(groupPosition, childPosition).isCheck = false;
                    // Nothing is subtracted once the total is 0 or less.
                    if (totalAmount > 0 && !EmptyChecker.isEmpty(adapter.getChild(groupPosition, childPosition).getInvoiceAmount()))
                        totalAmount -= Double.parseDouble(adapter.getChild(groupPosition, childPosition).getInvoiceAmount());
                    // Unchecking any record clears the select-all box; checking records one by one
                    // never sets it.
                    selectAllBox.setChecked(false);
                    if ("1".equals(applyType)) {
                        // List.remove(Object) drops the first equal month string.
                        selectedMonths.remove(adapter.getChild(groupPosition, childPosition).getInvoiceMonth());
                    } else {
                        // packageIds 中存的是整数，按字符串比对后按下标移除
                        String packageId = adapter.getChild(groupPosition, childPosition).getPackageId();
                        for (int index = 0; index < packageIds.size(); index++) {
                            if (String.valueOf(packageIds.get(index)).equals(packageId)) {
                                packageIds.remove(index);
                                break;
                            }
                        }
                    }
                } else {
                    adapter.getChild(groupPosition, childPosition).isCheck = true;
                    if (!EmptyChecker.isEmpty(adapter.getChild(groupPosition, childPosition).getInvoiceAmount()))
                        totalAmount += Double.parseDouble(adapter.getChild(groupPosition, childPosition).getInvoiceAmount());
                    if ("1".equals(applyType)) {
                        selectedMonths.add(adapter.getChild(groupPosition, childPosition).getInvoiceMonth());
                    } else {
                        // Integer.parseInt throws NumberFormatException for a package id that is
                        // not a whole number.
                        packageIds.add(Integer.parseInt(adapter.getChild(groupPosition, childPosition).getPackageId()));
                    }
                }
                totalAmountText.setText("￥" + AmountFormatter.format(totalAmount));
                adapter.notifyDataSetChanged();
                return false;
            }
        });

        // 全选框点击事件
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a list has loaded there is nothing to select.
                if (adapter == null) {
                    selectAllBox.setChecked(false);
                    return;
                }
                // Each click starts from an empty selection: the total and both lists are cleared,
                // then refilled only if the box is now checked, so unchecking leaves the total at
                // 0 and every flag false.
                totalAmount = 0;
                selectedMonths.clear();
                packageIds.clear();
                if (selectAllBox.isChecked()) {
                    // 实现全选功能
                    List<MonthInvoice> children;
                    for (int i = 0; i < childItems.size(); i++) {
                        children = childItems.get(i);
                        if (children.size() > 0) {
                            for (int j = 0; j < children.size(); j++) {
                                children.get(j).isCheck = true;
                                if ("1".equals(applyType))
                                    selectedMonths.add(children.get(j).getInvoiceMonth());
                                else
                                    packageIds.add(Integer.parseInt(children.get(j).getPackageId()));
                                if (!EmptyChecker.isEmpty(children.get(j).getInvoiceAmount())) {
                                    totalAmount += Double.parseDouble(children.get(j).getInvoiceAmount());
                                }
                            }
                        }
                    }
                } else {
                    // 取消全选功能
                    List<MonthInvoice> children;
                    for (int i = 0; i < childItems.size(); i++) {
                        children = childItems.get(i);
                        if (children.size() > 0) {
                            for (int j = 0; j < children.size(); j++) {
                                children.get(j).isCheck = false;
                            }
                        }
                    }
                }
                totalAmountText.setText("￥" + AmountFormatter.format(totalAmount));
                adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public Object doInBackground(int task) {
        UserAction action = new UserAction(InvoiceApplyActivity.this);
        // Tasks 1001 and 1003 call the same endpoint; applyType tells the server which list to
        // fill, and onSuccess reads the matching getter.
        if (task == 1001 || task == 1003) {
            return action.getInvoicesApplyByMonth(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), applyType);
        } else if (task == 1002) {
            // Sends the Invoice built by the submit click, so 1002 is only requested after that
            // field is set.
            return action.invoiceApplyNextStep(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), invoice);
        } else {
            return super.doInBackground(task);
        }
    }


    @Override
    public void onSuccess(int task, Object data) {
        super.onSuccess(task, data);
        switch (task) {
            case 1001:
                if (data != null) {
                    MonthInvoiceResponse response = (MonthInvoiceResponse) data;
                    // A status other than "success" shows the server's error message and leaves
                    // the list unbound.
                    if ("success".equals(response.getProcessStatus())) {
                        monthInvoices = response.getMonthInvoiceList();
                        groupTitles = new ArrayList<>();
                        childItems = new ArrayList<>();

                        for (int i = 0; i < monthInvoices.size(); i++) {
                            groupTitles.add(monthInvoices.get(i).getInvoiceMonth());
                            List tempList = new ArrayList<MonthInvoice>();
                            tempList.add(monthInvoices.get(i));
                            childItems.add(tempList);
                        }
                        adapter = new MonthInvoiceAdapter(this, groupTitles, childItems, applyType);
                        expandableList.setAdapter(adapter);
                        // getCount is read once, right after setAdapter and before any group is
                        // expanded, so it counts groups only and each one is opened.
                        int groupCount = expandableList.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableList.expandGroup(i);
                        }
                    } else {
                        ToastUtil.showToast(this, response.getErrorMsg());
                    }

                }
                dismissLoading();
                break;
            case 1003:
                if (data != null) {
                    MonthInvoiceResponse response = (MonthInvoiceResponse) data;
                    if ("success".equals(response.getProcessStatus())) {
                        monthInvoices = response.getParcelInvoiceList();
                        groupTitles = new ArrayList<>();
                        childItems = new ArrayList<>();
                        for (int i = 0; i < monthInvoices.size(); i++) {
                            // Parcel groups are titled by send code instead of month; otherwise
                            // this matches 1001.
                            groupTitles.add("寄件码： " + monthInvoices.get(i).getSendCode());
                            // 每个一级节点下，都有一个子节点。一个子ListView下，一个子View
                            List tempList = new ArrayList<MonthInvoice>();
                            tempList.add(monthInvoices.get(i));
                            childItems.add(tempList);
                        }

                        adapter = new MonthInvoiceAdapter(this, groupTitles, childItems, applyType);
                        expandableList.setAdapter(adapter);
                        int groupCount = expandableList.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableList.expandGroup(i);
                        }
                    } else {
                        ToastUtil.showToast(this, response.getErrorMsg());
                    }
                }
                dismissLoading();
                break;
            case 1002:
                if (data != null) {
                    InvoiceApplyNextStepResponse response = (InvoiceApplyNextStepResponse) data;
                    // The next screen receives the amount, freight and package ids as returned by
                    // the server, not the local total or lists.
                    if ("success".equals(response.getProcessStatus())) {
                        Intent intent = new Intent();
                        intent.setClass(this, InvoiceApplySbmitActivity.class);
                        intent.putExtra("invoiceAmount", response.getInvoiceAmount());
                        intent.putExtra("invoiceFreight", response.getInvoiceFreight());
                        intent.putIntegerArrayListExtra("packageIds", response.getPackageIds());
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(this, response.getErrorMsg());
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(int task, int errorType, Object error) {
        super.onFailure(task, errorType, error);
        // The month and parcel loads close the loading indicator on error; 1002 shows none.
        if (task == 1001 || task == 1003) {
            dismissLoading();
            ToastUtil.showToast(this, "保存失败，请重试");
        }
    }

}
