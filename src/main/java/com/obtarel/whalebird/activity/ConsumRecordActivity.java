/*
 * Shows the user's income and expense records in a list, and switches to an empty view when there
 * are none. initViews requests the records once with a loading indicator, and pull-to-refresh
 * requests them again. Both paths use request code 1001, which doInBackground sends and onSuccess
 * renders.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.ConsumRecordAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.UserAccountResponse;
import com.obtarel.whalebird.bean.UserAccount;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.List;

/**
 * Title: ConsumRecordActivity.java 
 * Description: 收支明细
 */
public class ConsumRecordActivity extends NetworkBaseActivity{
    private ListView listView;
    private LinearLayout listLayout; //列表区域
    private LinearLayout emptyLayout; //空白区域
    private PtrClassicFrameLayout refreshLayout; //下拉刷新控件

    /**
     * Created during construction on the main thread, so postDelayed runs the refresh body on the
     * main thread too.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consum_record);
        initViews();
    }

    private void initViews() {
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.consumListView);
        titleBar.setTitleText("收支明细");
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Waits 1500 ms before reloading. refreshComplete runs whether or not the user is
                // logged in, so the pull header closes either way.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Whalebird.isLoggedIn()) {
                            doRequest(1001);
                        }
                        refreshLayout.refreshComplete();
                    }
                }, 1500);
            }
        });

        showLoading("请求中...");
        doRequest(1001);

    }

    @Override
    public Object doInBackground(int requestCode) {
        UserAction action = new UserAction(this);
        if (requestCode == 1001) {
            // Passes the stored userId and userCode, together with the strings "1" and "50" as
            // given.
            return action.getUserAccountList(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), "1", "50");
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        if (requestCode == 1001) {
            if (response != null) {
                UserAccountResponse userAccountResponse = (UserAccountResponse)response;
                // A non-success status leaves the current views unchanged, and only the loading
                // indicator is hidden.
                if ("success".equals(userAccountResponse.getProcessStatus())) {
                    List<UserAccount> userAccounts = userAccountResponse.getDetailList();
                    // An empty detail list hides the list area and shows the empty area. A
                    // non-empty list builds a new adapter each time, which replaces the old rows.
                    if (userAccounts.size() > 0) {
                        listLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        ConsumRecordAdapter adapter = new ConsumRecordAdapter(this, userAccounts);
                        listView.setAdapter(adapter);
                    } else {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int requestCode, int error, Object errorResponse) {
        super.onFailure(requestCode, error, errorResponse);
        // Hides the loading indicator for any request code.
        dismissLoading();
    }
}
