/*
 * Shows the user's customer-service conversations and keeps the list current. onCreate starts a
 * polling service and registers on EventBus, and onDestroy stops and unregisters both. Three
 * request codes share the NetworkBaseActivity request cycle. 1001 loads the list on create, on
 * each later resume and on each polling update; 1002 starts a new conversation and opens the chat
 * screen; 1003 deletes the chats of the row chosen from a long-press popup. The fields customers,
 * adapter, selectedCustomer and selectedCustomerIds carry state between the list handlers,
 * doInBackground and onSuccess.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.CustomerAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.CustomerResponse;
import com.obtarel.whalebird.bean.Customer;
import com.obtarel.whalebird.service.PollingService;
import com.obtarel.whalebird.utils.ServiceUtils;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Title: ChatListActivity.java 
 * Description: 用于沟通列表界面
 */
public class ChatListActivity extends NetworkBaseActivity{
    private Button contactButton; //沟通按钮
    private ListView listView;
    private CustomerAdapter adapter;
    /**
     * Replaced as a whole by each successful 1001 response that has a list. Item clicks and
     * deletion look up rows in it by position, so it must stay the list that backs the adapter.
     */
    private List<Customer> customers; //列表数据
    /**
     * Set together with selectedCustomerIds just before request 1003. onSuccess removes it from
     * customers once the deletion succeeds.
     */
    private Customer selectedCustomer; //用户长按选中客服
    /**
     * Shared by the popup's touch, key and delete listeners, and each of them sets it to null
     * after dismissing.
     */
    private PopupWindow popupWindow; //长按弹出框
    /**
     * Built fresh with a single id for each delete; doInBackground reads it when it sends 1003.
     */
    private List<String> selectedCustomerIds;

    /**
     * Lets onResume skip its first call, because initViews already sends the list request during
     * onCreate.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        // Registered here and unregistered in onDestroy, so onEventMainThread receives polling
        // events only while this activity exists.
        EventBus.getDefault().register(this);
        // Started with 5 as given and with the same action string that onDestroy uses to stop the
        // service.
        ServiceUtils.startPollingService(this, 5, PollingService.class, "com.obtarel.Service.PollingService");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceUtils.stopPollingService(this, PollingService.class, "com.obtarel.Service.PollingService");
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收轮询请求通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.PollingEvent event) {
        // Only an event that reports an update reloads the list, and no loading indicator is shown
        // for these background reloads.
        if (null != event) {
            if (event.isUpdate()) {
                doRequest(1001); //做更新操作
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //避免第一次进入界面，发起请求两次
        if (firstResume) {
            firstResume = false;
        } else { //第二次开始，每次进入界面都请求一次
            showLoading("请求中...");
            doRequest(1001);
        }
    }

    private void initViews() {
        TitleHeaderBar titleHeaderBar = (TitleHeaderBar) findViewById(R.id.title_bar);
        titleHeaderBar.setTitleText("客服沟通");
        listView =(ListView)findViewById(R.id.listView);
        contactButton = (Button) findViewById(R.id.contact_btn);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequest(1002);
            }
        });
        /**
         * 列表条目的点击事件，进入聊天界面
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ChatListActivity.this, RecyclerViewChatActivity.class);
                // Reads the row's customer by position from customers, so the adapter must be
                // built from this same list (see onSuccess for 1001).
                intent.putExtra("customerId", customers.get(position).getCustomerId());
                intent.putExtra("customerName", customers.get(position).getCustomerName());
                intent.putExtra("headPortraitPath", customers.get(position).getHeadPortraitPath());
                startActivity(intent);
            }
        });

        /**
         * 列表条目的长按事件，弹出删除消息框
         */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                View contentView = LayoutInflater.from(ChatListActivity.this).inflate(R.layout.popup_warning, null);
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                // Measuring with zero (unspecified) specs gives the popup's natural size, which
                // the position below needs because the view has not been laid out yet.
                contentView.measure(0, 0);//自己测量宽高
                int popupWidth = contentView.getMeasuredWidth();
                int popupHeight = contentView.getMeasuredHeight();

                //弹出框到屏幕顶部的距离
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Centers the popup horizontally over the pressed row and puts its bottom edge at
                // the row's top. For example, a row at x=0, y=600 that is 1080 wide, with a
                // 300×120 popup, gives x=0+540-150=390 and y=600-120=480.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth()/2 - popupWidth/2, location[1] - popupHeight);
                // 开启点击外部，弹出框消失
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // 触摸或按返回键时关闭弹出框
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(popupWindow!=null&&popupWindow.isShowing()){
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        return false;
                    }
                });
                contentView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            if(popupWindow!=null&&popupWindow.isShowing()){
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        }
                        return false;
                    }
                });
                final TextView deleteMsgTv = (TextView) contentView.findViewById(R.id.delete_msg);
                deleteMsgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        // A new list is made for each delete, so request 1003 carries only this
                        // row's id.
                        selectedCustomerIds = new ArrayList<>();
                        // Kept as the object, so onSuccess removes this customer by equality
                        // rather than by position.
                        selectedCustomer = customers.get(position);
                        selectedCustomerIds.add(customers.get(position).getCustomerId());
                        doRequest(1003);
                    }
                });

                // Returning true consumes the long press, so the item click listener does not also
                // open the chat.
                return true;
            }
        });

        //发送请求获取消息列表数据
        showLoading("请求中...");
        doRequest(1001);
    }

    /**
     * 调用接口发出请求
     */
    @Override
    public Object doInBackground(int requestCode) {
        // A new UserAction is made for each request, and each branch sends the stored userId and
        // userCode preferences. Codes other than 1001–1003 go to the base class.
        UserAction action = new UserAction(this);
        if(requestCode == 1001){ //获取客服列表
            return action.getCustomerList(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }else if(requestCode == 1002) { //发起一个沟通
            return action.contactCustomer(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }else if(requestCode == 1003) { //删除聊天记录
            // Sends whatever selectedCustomerIds holds at call time, which the delete listener has
            // just set.
            return action.delCustomerChats(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), selectedCustomerIds);
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        switch (requestCode) {
            case 1001:
                if (response != null) {
                    // The cast relies on doInBackground having returned a CustomerResponse for
                    // this code. A non-success status shows the server's error message instead.
                    CustomerResponse customerResponse = (CustomerResponse)response;
                    if ("success".equals(customerResponse.getProcessStatus())) {
                        // An empty list empties the rows; a null list leaves the old rows with the
                        // list that backs them.
                        if (null != customerResponse.getCustomerList()) {
                            customers = customerResponse.getCustomerList();
                            // A new adapter over the new list keeps the adapter, the ListView and
                            // customers on the same data for clicks and deletion.
                            adapter = new CustomerAdapter(this, customers);
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtil.show(this, customerResponse.getErrorMsg());
                    }
                }
                dismissLoading();
                break;
            case 1002:
                if (response != null) {
                    CustomerResponse customerResponse = (CustomerResponse)response;
                    if ("success".equals(customerResponse.getProcessStatus())) {
                        Intent intent = new Intent();
                        intent.setClass(ChatListActivity.this, RecyclerViewChatActivity.class);
                        // The chat screen gets the id and name from the response, with an empty
                        // head portrait path.
                        intent.putExtra("customerId", customerResponse.getCustomerId());
                        intent.putExtra("customerName", customerResponse.getCustomerName());
                        intent.putExtra("headPortraitPath", "");
                        startActivity(intent);
                    } else {
                        ToastUtil.show(this, customerResponse.getErrorMsg());
                    }
                }
                dismissLoading();
                break;
            case 1003:
                if (response != null) {
                    CustomerResponse customerResponse = (CustomerResponse)response;
                    if ("success".equals(customerResponse.getProcessStatus())) {
                        // Removes the customer from the list the adapter already holds, so
                        // notifyDataSetChanged alone redraws the rows without a new adapter.
                        customers.remove(selectedCustomer);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int error, Object errorResponse) {
        super.onFailure(requestCode, error, errorResponse);
        switch (requestCode) {
            case 1001:
                // Only a failed list request hides the loading indicator here.
                dismissLoading();
                break;
        }
    }

}
