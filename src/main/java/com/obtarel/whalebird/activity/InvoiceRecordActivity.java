/*
 * Shows the user's invoice records in a list, or an empty panel when there are none, fetched by
 * request 1001 as soon as the views are built. Tapping a row opens InvoiceDetailActivity with that
 * record's invoiceId. The activity stays registered on EventBus from onCreate to onDestroy. An
 * updateUserInfoEvent with status 1, like the one InvoicePayActivity posts after a payment,
 * fetches the list again.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.InvoiceRecordAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.InvoiceRecordResponse;
import com.obtarel.whalebird.bean.InvoiceRecord;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvoiceRecordActivity extends NetworkBaseActivity {
    private ListView recordListView;
    private InvoiceRecordAdapter recordAdapter;
    /**
     * Replaced by each successful fetch, and row clicks index into it, so it must be the same list
     * the current adapter shows.
     */
    private List<InvoiceRecord> invoiceRecords;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_record);

        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        TitleHeaderBar headerBar = (TitleHeaderBar) findViewById(R.id.header_bar);
        this.recordListView = (ListView) this.findViewById(R.id.invoice_order_list);
        headerBar.setTitleText("开票记录");
        contentLayout = (LinearLayout) findViewById(R.id.content_panel);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_panel);

        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent();
                intent.setClass(InvoiceRecordActivity.this, InvoiceDetailActivity.class);
                // position indexes invoiceRecords directly, which lines up with the rows because
                // the adapter is built from that same list.
                intent.putExtra("invoiceId", invoiceRecords.get(position).getInvoiceId());
                startActivity(intent);
            }
        });

        // The loading indicator shown here is hidden in both onSuccess and onFailure.
        showLoading("请求中...");
        doRequest(1001);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps EventBus from holding this activity and
        // calling it after it is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.updateUserInfoEvent event) {
        // Events with any other status are ignored, and this refresh shows no loading indicator of
        // its own.
        if (event != null && event.getStatus() == 1) {
            doRequest(1001);
        }
    }

    @Override
    public Object doInBackground(int reqId) {
        UserAction action = new UserAction(this);
        switch (reqId) {
            case 1001:
                return action.getInvoices(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }
        return super.doInBackground(reqId);
    }

    @Override
    public void onSuccess(int reqId, Object data) {
        super.onSuccess(reqId, data);
        switch (reqId) {
            case 1001:
                dismissLoading();
                if (data != null) {
                    InvoiceRecordResponse response = (InvoiceRecordResponse) data;
                    if ("success".equals(response.getProcessStatus())) {
                        invoiceRecords = response.getInvoiceList();
                        // A non-empty result replaces the adapter with a new one over the new
                        // list, while an empty one only swaps the two panels.
                        if (invoiceRecords.size() > 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            recordAdapter = new InvoiceRecordAdapter(this, invoiceRecords);
                            recordListView.setAdapter(recordAdapter);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }


                        // no adapter exists yet when the first result is empty
                        if (recordAdapter != null) {
                            // The listener is set again on each fetch and shows the company name
                            // of the tapped record.
                            recordAdapter.setListener(new InvoiceRecordAdapter.OnInvoiceClickListener() {

                                @Override
                                public void onInvoiceClick(int position) {
                                    if (invoiceRecords != null && invoiceRecords.size() > 0) {
                                        Toast.makeText(InvoiceRecordActivity.this,
                                                invoiceRecords.get(position).getCompanyName(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int reqId, int statusCode, Object data) {
        super.onFailure(reqId, statusCode, data);
        // A failure only hides the loading indicator, and any list already shown stays as it was.
        dismissLoading();
    }

}
