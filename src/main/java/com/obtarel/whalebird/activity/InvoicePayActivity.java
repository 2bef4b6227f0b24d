/*
 * Lets the user pay the fee for an invoice application by account balance, WeChat or Alipay,
 * starting from the InvoiceApply passed in the launching intent. Three mutually exclusive
 * checkboxes set paymentType, and the pay button branches on it. Balance payment first asks for a
 * password in a dialog, then fetches the balance (request 1001), and only when that covers the
 * freight does it place the order (request 1002). WeChat and Alipay place the order at once.
 * Request 1002 then either finishes a balance payment, hands the order to WeChat, or runs the
 * Alipay flow on a separate thread whose result comes back through payResultHandler.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sd.core.util.ToastUtil;
import com.solveren.common.util.StringUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.PayResponse;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.bean.BuildBean;
import com.obtarel.whalebird.bean.InvoiceApply;
import com.obtarel.whalebird.bean.PayOrder;
import com.obtarel.whalebird.bean.PayResult;
import com.obtarel.whalebird.utils.DialogUtils;
import com.obtarel.whalebird.utils.AmountFormatter;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InvoicePayActivity extends NetworkBaseActivity {

    private Intent intent;
    /**
     * Invoice read from the "invoice" extra; its apply code becomes the trade number and its
     * freight the amount charged on every payment path.
     */
    private InvoiceApply invoiceApply;
    private TextView invoiceAmountView;
    private TextView invoiceCodeView;
    private TextView companyNameView;
    private TextView invoiceFreightView;
    private TextView invoiceFreightTotalView;
    private CheckBox balanceCheckBox;
    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;
    private Button payButton;
    // 0: none selected, 1: balance, 2: WeChat, 3: Alipay
    private int paymentType = 1;
    /**
     * Built just before each doRequest(1002) and read by doInBackground, so it must be set before
     * that request starts.
     */
    private PayOrder payOrder;
    /**
     * Filled from the password dialog and copied into the balance order only after the balance
     * check passes.
     */
    private String payPassword = "";
    private BuildBean passwordDialog;
    /**
     * Balance left after a balance payment, computed in the 1001 success branch and saved to
     * preferences only once the order succeeds; balance 20.00 and freight 12.50 leave 7.5.
     */
    private Double remainingBalance = 0.0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_pay);
        // The invoice is read once here, and initViews uses it to fill the summary views.
        intent = getIntent();
        invoiceApply = (InvoiceApply) intent.getSerializableExtra("invoice");

        initViews();
    }

    private void initViews() {
        TitleHeaderBar headerBar = (TitleHeaderBar) findViewById(R.id.header_bar);
        headerBar.setTitleText("发票申请");
        invoiceCodeView = (TextView) this.findViewById(R.id.invoice_pay_code);
        invoiceAmountView = (TextView) this.findViewById(R.id.invoice_pay_min);
        companyNameView = (TextView) this.findViewById(R.id.inovice_pay_company_name);
        invoiceFreightView = (TextView) this.findViewById(R.id.invoice_pay_freight_total);
        invoiceFreightTotalView = (TextView) this.findViewById(R.id.invoice_pay_amount);


        balanceCheckBox = (CheckBox) this.findViewById(R.id.cb_balance);
        alipayCheckBox = (CheckBox) this.findViewById(R.id.cb_alipay);
        wechatCheckBox = (CheckBox) this.findViewById(R.id.cb_wechat);
        payButton = (Button) this.findViewById(R.id.bt_pay);

        if (invoiceApply != null) {
            invoiceCodeView.setText(invoiceApply.getInvoiceApplyCode());
            invoiceAmountView.setText(invoiceApply.getInvoiceAmount());
            companyNameView.setText(invoiceApply.getCompanyName());
            invoiceFreightView.setText(invoiceApply.getInvoiceFreight());
            // Both freight views get the freight string, so the total shown equals the freight.
            invoiceFreightTotalView.setText(invoiceApply.getInvoiceFreight());
        }


        // The three boxes act as one choice. Checking one sets paymentType and unchecks the other
        // two, and unchecking the checked box leaves no method selected (0).
        balanceCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (balanceCheckBox.isChecked()) {
                    paymentType = 1;

                    wechatCheckBox.setChecked(false);
                    alipayCheckBox.setChecked(false);

                } else {
                    paymentType = 0;
                }
            }
        });

        wechatCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (wechatCheckBox.isChecked()) {
                    paymentType = 2;

                    balanceCheckBox.setChecked(false);
                    alipayCheckBox.setChecked(false);
                } else {
                    paymentType = 0;
                }
            }
        });

        alipayCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alipayCheckBox.isChecked()) {
                    paymentType = 3;

                    wechatCheckBox.setChecked(false);
                    balanceCheckBox.setChecked(false);

                } else {
                    paymentType = 0;
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance payment needs the password first, so it only opens the dialog and its
                // order is placed later from onSuccess; WeChat and Alipay place an order straight
                // away.
                if (paymentType == 0) {
                    ToastUtil.show(InvoicePayActivity.this, "请选择支付方式");
                } else if (paymentType == 1) {
                    showPasswordDialog();
                } else if (paymentType == 2) {
                    // isWXAppInstalled() is the only install check on the WeChat path; without the API or
                    // with it failing, no order is requested.
                    if (Whalebird.wxApi == null || !Whalebird.wxApi.isWXAppInstalled()) {
                        Toast.makeText(InvoicePayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        // The freight string is parsed as the fee, so "12.50" gives 12.5.
                        double amount = Double.parseDouble(invoiceApply.getInvoiceFreight());
                        payOrder = new PayOrder();
                        payOrder.setOpenId("");
                        payOrder.setOutTradeNo(invoiceApply.getInvoiceApplyCode());
                        payOrder.setPayPassword("");
                        // payType is 1 for WeChat, 0 for Alipay below and 2 for balance in
                        // onSuccess, while tradeType is 3 on all three.
                        payOrder.setPayType(1);
                        payOrder.setTotalFee(amount);
                        payOrder.setTradeType(3);
                        doRequest(1002);
                    }
                } else if (paymentType == 3) {
                    double amount = Double.parseDouble(invoiceApply.getInvoiceFreight());
                    payOrder = new PayOrder();
                    payOrder.setOpenId("");
                    payOrder.setOutTradeNo(invoiceApply.getInvoiceApplyCode());
                    payOrder.setPayPassword("");
                    payOrder.setPayType(0);
                    payOrder.setTotalFee(amount);
                    payOrder.setTradeType(3);
                    doRequest(1002);
                }
            }
        });
    }

    /**
     * Builds the password dialog. Confirming with a non-empty password dismisses it, stores the
     * password and starts request 1001 so the balance is checked before any order is placed.
     */
    private void showPasswordDialog() {
        View dialogView = View.inflate(this, R.layout.layout_dialog_password, null);
        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.et_dialog_payment_password);
        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.iv_dialog_payment_close);
        Button payBtn = (Button) dialogView.findViewById(R.id.bt_dialog_payment);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.show(InvoicePayActivity.this, "请输入支付密码");
                } else {
                    DialogUtils.dismiss(passwordDialog);
                    payPassword = passwordInput.getText().toString();
                    doRequest(1001);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(passwordDialog);
            }
        });
        // The listeners above read passwordDialog only when clicked, and by then it holds the
        // dialog created here.
        passwordDialog = DialogUtils.create(this, dialogView);
        passwordDialog.show();
    }

    /**
     * Created with the activity on the main thread, so results posted from the Alipay thread are
     * handled on the main thread, where toasts and finish() can run.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the map returned by payV2, and what 1 is the only message this
                    // activity sends.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(InvoicePayActivity.this, "支付成功");
                        // Status 1 tells subscribers such as InvoiceRecordActivity to reload their
                        // data.
                        EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        ToastUtil.show(InvoicePayActivity.this, "支付失败");
                    }
                    break;
            }
        }
    };

    @Override
    public Object doInBackground(int reqId) {
        // Runs the network call for a request id using the stored userId and userCode: 1001
        // fetches the account balance and 1002 places payOrder.
        UserAction action = new UserAction(this);
        switch (reqId) {
            case 1001:
                return action.getUserAmountBalance(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
            case 1002:
                return action.getOrder(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), payOrder);
        }
        return super.doInBackground(reqId);
    }

    @Override
    public void onSuccess(int reqId, Object data) {
        super.onSuccess(reqId, data);
        switch (reqId) {
            case 1001:
                if (data != null) {
                    UserInfoResponse response = (UserInfoResponse) data;
                    if ("success".equals(response.getProcessStatus())) {
                        // With balance "20.00" and freight "12.50" the order goes ahead and 7.5 is
                        // kept as remainingBalance; with freight "30" the user is told to top up
                        // and nothing is charged.
                        double currentAmount = Double.parseDouble(response.getCurrentAmount());
                        double freight = Double.parseDouble(invoiceApply.getInvoiceFreight());
                        // The fetched balance is saved even when it turns out too low.
                        Whalebird.savePref("currentAmount", response.getCurrentAmount());
                        if (freight > currentAmount) {
                            showToast("余额不足，请充值，或选择其他支付方式");
                        } else {
                            payOrder = new PayOrder();
                            payOrder.setOpenId("");
                            payOrder.setOutTradeNo(invoiceApply.getInvoiceApplyCode());
                            payOrder.setPayPassword(payPassword);
                            payOrder.setPayType(2);
                            payOrder.setTotalFee(freight);
                            payOrder.setTradeType(3);
                            remainingBalance = currentAmount - freight;
                            doRequest(1002);
                        }
                    } else {
                        ToastUtil.show(InvoicePayActivity.this, response.getErrorMsg());
                    }
                }
                break;
            case 1002:
                dismissLoading();
                if (data != null) {
                    PayResponse response = (PayResponse) data;
                    if ("success".equals(response.getProcessStatus())) {
                        // paymentType is read again at this point, so the branch follows the
                        // method selected when the response arrives.
                        if (paymentType == 1) {
                            ToastUtil.show(InvoicePayActivity.this, "支付成功");
                            // Only the balance path updates the stored balance locally, using the
                            // value computed before the order was placed.
                            Whalebird.savePref("currentAmount", AmountFormatter.format(remainingBalance));
                            EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                            finish();
                        } else if (paymentType == 3) {
                            final String orderStr = response.getResponseData().getOrderStr();
                            if (!StringUtil.isEmpty(orderStr)) {
                                // payV2 waits for the Alipay flow to end, so it runs on its own
                                // thread, and its result map goes back to payResultHandler as
                                // message 1.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(
                                                InvoicePayActivity.this);
                                        Map<String, String> result = alipay.payV2(orderStr, true);

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payResultHandler.sendMessage(msg);
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } else if (paymentType == 2) {
                            // The order is handed to WeChat, which takes the payment.
                            if (!Whalebird.wxApi.sendReq(response.getResponseData().toWeChatRequest())) {
                                // A false return from sendReq means the request was not handed to
                                // WeChat, and it is shown as a failure.
                                ToastUtil.show(InvoicePayActivity.this, "支付失败");
                            }
                        }
                    } else {
                        ToastUtil.show(this, response.getErrorMsg());
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int reqId, int statusCode, Object data) {
        // Adds nothing to the base class handling for either request.
        super.onFailure(reqId, statusCode, data);
    }
}
