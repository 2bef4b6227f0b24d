/*
 * Builds a PayOrder from the typed amount, asks the server for a payment order as request 1001 and
 * hands the answer to the chosen payment SDK. The payOrder field carries the order from pay() to
 * doInBackground and on to onSuccess, which reads its pay type to pick the route. The Alipay
 * result comes back through payHandler on the main thread, while the WeChat route only checks that
 * the request was handed over.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.PayResponse;
import com.obtarel.whalebird.bean.PayOrder;
import com.obtarel.whalebird.bean.PayResult;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 充值: the amount is ordered through getOrder (tradeType 2) and paid by Alipay or WeChat.
 */
public class RechargeActivity extends NetworkBaseActivity {
    private EditText amountInput;
    private PayOrder payOrder;

    /**
     * Receives the map that payV2 returned; only resultStatus "9000" counts as paid, and then the
     * user info event is posted and the screen closes.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                ToastUtil.show(RechargeActivity.this, "充值成功");
                EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                finish();
            } else {
                ToastUtil.show(RechargeActivity.this, "支付失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ((TitleHeaderBar) findViewById(R.id.title_bar)).setTitleText("充值");
        amountInput = (EditText) findViewById(R.id.amountInput);
        findViewById(R.id.alipayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(0);
            }
        });
        findViewById(R.id.wechatButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat pay goes ahead only when the API exists and the app is installed;
                // otherwise no order is requested.
                if (Whalebird.wxApi != null && Whalebird.wxApi.isWXAppInstalled()) {
                    pay(1);
                } else {
                    ToastUtil.show(RechargeActivity.this, "请先安装微信");
                }
            }
        });
    }

    /**
     * payType 0 is Alipay and 1 is WeChat, matching the branch in onSuccess.
     */
    private void pay(int payType) {
        String amount = amountInput.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.show(this, "请输入充值金额");
            return;
        }
        payOrder = new PayOrder();
        payOrder.setOpenId("");
        // The trade number is "CZ" plus the current time in milliseconds, e.g. "CZ1700000000000".
        payOrder.setOutTradeNo("CZ" + System.currentTimeMillis());
        payOrder.setPayPassword("");
        payOrder.setPayType(payType);
        // The typed text is parsed to a double, so "12.5" becomes 12.5; empty input was already
        // stopped above.
        payOrder.setTotalFee(Double.parseDouble(amount));
        payOrder.setTradeType(2);
        showLoading("请求中...");
        doRequest(1001);
    }

    @Override
    public Object doInBackground(int requestId) {
        // Every request id builds the same order call from the current payOrder.
        return new UserAction(this).getOrder(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), payOrder);
    }

    @Override
    public void onSuccess(int requestId, Object obj) {
        dismissLoading();
        final PayResponse response = (PayResponse) obj;
        if (response == null) {
            return;
        }
        if (!"success".equals(response.getProcessStatus())) {
            ToastUtil.show(this, response.getErrorMsg());
        } else if (payOrder.getPayType() == 0) {
            // payV2 blocks until Alipay returns, so it runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = new PayTask(RechargeActivity.this).payV2(response.getResponseData().getOrderStr(), true);
                    payHandler.sendMessage(msg);
                }
            }).start();
        } else {
            // A false result means the request was not handed to WeChat; a true one says nothing
            // about the payment outcome here.
            if (!Whalebird.wxApi.sendReq(response.getResponseData().toWeChatRequest())) {
                ToastUtil.show(this, "支付失败");
            }
        }
    }

    @Override
    public void onFailure(int requestId, int errorCode, Object obj) {
        super.onFailure(requestId, errorCode, obj);
        dismissLoading();
    }
}
