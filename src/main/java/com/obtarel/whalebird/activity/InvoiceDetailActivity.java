/*
 * Shows one invoice application and lets the user pay its freight. initViews reads invoiceId and
 * starts request 1001, and its result is stored in invoiceRecord and drawn by showInvoice, which
 * reveals the pay section when the freight flag is not "1". The popup sets payType (1 balance, 2
 * WeChat, 3 Alipay), and the pay button then acts on it. Balance opens a password dialog whose
 * request 1003 fetches the balance; the other two build payOrder and start request 1002 at once.
 * onSuccess for 1003 checks the balance against the freight before issuing 1002. The 1002 result
 * either launches Alipay on a worker thread, sends a WeChat request, or reports the balance
 * payment done. The pay button parses the freight from invoiceRecord, so it relies on 1001 having
 * succeeded.
 */
package com.obtarel.whalebird.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sd.core.util.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.InvoiceRecordResponse;
import com.obtarel.whalebird.base.models.response.PayResponse;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.bean.BuildBean;
import com.obtarel.whalebird.bean.InvoiceRecord;
import com.obtarel.whalebird.bean.PayOrder;
import com.obtarel.whalebird.bean.PayResult;
import com.obtarel.whalebird.utils.DialogUtils;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InvoiceDetailActivity extends NetworkBaseActivity {
    private TextView invoiceCodeView;
    private TextView freightView;
    private TextView companyNameView;
    private TextView createTimeView;
    private TextView trackingView;
    private TextView companyAddressView;
    private TextView bankInfoView;
    private TextView phoneView;
    private TextView recipientNameView;
    private TextView recipientAddressView;
    private TextView companyNameView2;
    private TextView statusView;
    private TextView summaryView;
    private TextView amountView;
    private TextView taxNumberView;
    private String invoiceId = "";
    private InvoiceRecord invoiceRecord;
    private LinearLayout payPasswordLayout;
    private TextView payMethodView;
    /**
     * Starts at 1, so pressing pay without opening the popup takes the balance path. The
     * server-side pay types differ from these codes: balance sends 2, WeChat sends 1 and Alipay
     * sends 0.
     */
    private int payType = 1;
    private Button payButton;
    /**
     * Replaced each time showPasswordDialog runs; both of its buttons close it through
     * DialogUtils.
     */
    private BuildBean passwordDialog;
    /**
     * Copied from the dialog before request 1003 and placed into payOrder once the balance check
     * in onSuccess passes.
     */
    private String payPassword = "";
    /**
     * Rebuilt before every 1002 request and read by doInBackground, so it must be assigned before
     * doRequest(1002).
     */
    private PayOrder payOrder;

    /**
     * Gets the Alipay answer on the main thread: only resultStatus "9000" counts as paid.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (TextUtils.equals(new PayResult((Map<String, String>) msg.obj).getResultStatus(), "9000")) {
                ToastUtil.show(InvoiceDetailActivity.this, "支付成功");
                // Posts the same updateUserInfoEvent(1, "0") as the balance success path before
                // closing the screen.
                EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                finish();
            } else {
                ToastUtil.show(InvoiceDetailActivity.this, "支付失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_detail_activity);
        initViews();
    }

    /**
     * Reuses the shared pay-type popup layout. It hides the two other layouts, so only the new
     * buyer block and its balance button show. Each button writes its label into payMethodView,
     * sets payType and closes the popup.
     */
    public void showCenterPopupWindow(View anchor) {
        final View view = LayoutInflater.from(this).inflate(R.layout.popup_window_paytype, null);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final LinearLayout buyerlayout = (LinearLayout) view.findViewById(R.id.ll_buyer);
        final LinearLayout floormanlayout = (LinearLayout) view.findViewById(R.id.ll_floorman);
        final LinearLayout buyerlayout_new = (LinearLayout) view.findViewById(R.id.ll_new_buyer);
        final Button wx = (Button) view.findViewById(R.id.btn_weichat);
        final Button ali = (Button) view.findViewById(R.id.btn_alipay);
        final Button floorman = (Button) view.findViewById(R.id.btn_floorman);
        floormanlayout.setVisibility(View.GONE);
        buyerlayout.setVisibility(View.GONE);
        buyerlayout_new.setVisibility(View.VISIBLE);
        floorman.setVisibility(View.VISIBLE);

        ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payMethodView.setText("支付宝");
                payType = 3;
                popupWindow.dismiss();
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payMethodView.setText("微信");
                payType = 2;
                popupWindow.dismiss();
            }
        });
        floorman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payMethodView.setText("余额支付");
                payType = 1;
                popupWindow.dismiss();
            }
        });

        // With focus and a non-null background set, the popup can also be closed by the back key
        // or by touching outside it, not only by a button.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        // Dim the activity while the popup is shown
        attributes.alpha = 0.5F;
        getWindow().setAttributes(attributes);
        // The alpha reset runs on every dismissal, button or outside touch alike, so the activity
        // never stays dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1.0F;
                getWindow().setAttributes(attributes);
            }
        });

        popupWindow.setAnimationStyle(R.style.popup_bottom_anim);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void initViews() {
        TitleHeaderBar titleHeaderBar = findViewById(R.id.title);
        titleHeaderBar.setTitleText("开票详情");
        // Sent with request 1001 to fetch this record.
        invoiceId = getIntent().getStringExtra("invoiceId");
        invoiceCodeView = (TextView) findViewById(R.id.invoiceCodeView);
        freightView = (TextView) findViewById(R.id.freightView);
        companyNameView = (TextView) findViewById(R.id.companyNameView);
        createTimeView = (TextView) findViewById(R.id.createTimeView);
        trackingView = (TextView) findViewById(R.id.trackingView);
        companyAddressView = (TextView) findViewById(R.id.companyAddressView);
        bankInfoView = (TextView) findViewById(R.id.bankInfoView);
        phoneView = (TextView) findViewById(R.id.phoneView);
        recipientNameView = (TextView) findViewById(R.id.recipientNameView);
        recipientAddressView = (TextView) findViewById(R.id.recipientAddressView);
        companyNameView2 = (TextView) findViewById(R.id.companyNameView2);
        statusView = (TextView) findViewById(R.id.statusView);
        summaryView = (TextView) findViewById(R.id.summaryView);
        amountView = (TextView) findViewById(R.id.amountView);
        taxNumberView = (TextView) findViewById(R.id.taxNumberView);
        payButton = (Button) findViewById(R.id.payButton);
        payPasswordLayout = (LinearLayout) findViewById(R.id.payPasswordLayout);

        payMethodView = (TextView) findViewById(R.id.payMethodView);
        payMethodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCenterPopupWindow(v);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The freight is parsed on each click and used as the total for the WeChat and
                // Alipay orders. The balance path parses it again in onSuccess for 1003.
                double totalfee = Double.parseDouble(invoiceRecord.getInvoiceFreight());
                if (payType == 1) {
                    showPasswordDialog();
                } else if (payType == 2) {
                    // WeChat needs an initialised wxApi and the app installed; otherwise a toast
                    // is shown and no order is sent.
                    if (Whalebird.wxApi == null || !Whalebird.wxApi.isWXAppInstalled()) {
                        Toast.makeText(InvoiceDetailActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // WeChat order: pay type 1 and trade type 3, with the invoice apply code as
                    // the trade number and an empty openId and password.
                    payOrder = new PayOrder();
                    payOrder.setOpenId("");
                    payOrder.setOutTradeNo(invoiceRecord.getInvoiceApplyCode());
                    payOrder.setPayPassword("");
                    payOrder.setPayType(1);
                    payOrder.setTotalFee(totalfee);
                    payOrder.setTradeType(3);
                    doRequest(1002);
                } else if (payType == 3) {
                    // Alipay order: the same as the WeChat one except pay type 0.
                    payOrder = new PayOrder();
                    payOrder.setOpenId("");
                    payOrder.setOutTradeNo(invoiceRecord.getInvoiceApplyCode());
                    payOrder.setPayPassword("");
                    payOrder.setPayType(0);
                    payOrder.setTotalFee(totalfee);
                    payOrder.setTradeType(3);
                    doRequest(1002);
                }
            }
        });

        // The detail load starts right away. Its loader is closed in onSuccess or onFailure.
        showLoading("请求中...");
        doRequest(1001);
    }

    private void showPasswordDialog() {
        View dialogView = View.inflate(this, R.layout.payment_password_dialog, null);
        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.passwordInput);
        ImageView closeView = (ImageView) dialogView.findViewById(R.id.closeView);
        Button nextButton = (Button) dialogView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty password keeps the dialog open with a prompt. Otherwise the dialog
                // closes, the password is stored and the balance is fetched.
                if (EmptyChecker.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.show(InvoiceDetailActivity.this, "请输入支付密码");
                    return;
                }
                DialogUtils.dismiss(passwordDialog);
                payPassword = passwordInput.getText().toString();
                doRequest(1003);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(passwordDialog);
            }
        });
        // The listeners above refer to the passwordDialog field, which is set here before any
        // click can reach them.
        passwordDialog = DialogUtils.create(this, dialogView);
        passwordDialog.show();
    }

    @Override
    public Object doInBackground(int requestCode) {
        UserAction userAction = new UserAction(this);
        if (requestCode == 1001) {
            return userAction.getInvoiceDetail(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), invoiceId);
        }
        // Code 1003 only fetches the balance; the actual charge is the 1002 request issued from
        // onSuccess.
        if (requestCode == 1003) {
            return userAction.getUserAmountBalance(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }
        if (requestCode == 1002) {
            return userAction.getOrder(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), payOrder);
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object data) {
        super.onSuccess(requestCode, data);
        switch (requestCode) {
            case 1001:
                // A null result or a non-success status leaves invoiceRecord unset and the views
                // empty, but the loader is still dismissed.
                if (data != null) {
                    InvoiceRecordResponse invoiceRecordResponse = (InvoiceRecordResponse) data;
                    if ("success".equals(invoiceRecordResponse.getProcessStatus())) {
                        invoiceRecord = invoiceRecordResponse.getInvoice();
                        showInvoice(invoiceRecord);
                    }
                }
                dismissLoading();
                break;
            case 1002:
                dismissLoading();
                if (data != null) {
                    PayResponse response = (PayResponse) data;
                    // The branch follows payType at the time the response arrives. For Alipay and
                    // WeChat, success only means the order was created and the external payment
                    // still has to run. The remaining success case is the balance path, where this
                    // response itself completes the payment.
                    if ("success".equals(response.getProcessStatus()) && payType == 3) {
                        // Alipay answers on its own thread; payResultHandler reports the outcome.
                        final String orderStr = response.getResponseData().getOrderStr();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                // payV2 blocks until the Alipay flow returns its result map, which
                                // is why it runs off the main thread; the handler turns that map
                                // into the user-facing outcome.
                                msg.obj = new PayTask(InvoiceDetailActivity.this).payV2(orderStr, true);
                                payResultHandler.sendMessage(msg);
                            }
                        }).start();
                    } else if ("success".equals(response.getProcessStatus()) && payType == 2) {
                        // A false return means the request never reached WeChat. The outcome of a
                        // payment WeChat did receive is not handled in this activity.
                        if (!Whalebird.wxApi.sendReq(response.getResponseData().toWeChatRequest())) {
                            ToastUtil.show(this, "支付失败");
                        }
                    } else if ("success".equals(response.getProcessStatus())) {
                        ToastUtil.show(this, "支付成功");
                        EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                        finish();
                    } else {
                        ToastUtil.show(this, response.getErrorMsg());
                    }
                }
                break;
            case 1003:
                if (data != null) {
                    UserInfoResponse userInfoResponse = (UserInfoResponse) data;
                    if ("success".equals(userInfoResponse.getProcessStatus())) {
                        // For example, a balance of "50.00" and freight "12.5" passes, and an
                        // order for 12.5 with the stored password is sent as 1002. A freight of
                        // "60" shows the insufficient-balance toast and sends nothing. Equal
                        // amounts go through because the test is strictly greater than.
                        double balance = Double.parseDouble(userInfoResponse.getCurrentAmount());
                        double need = Double.parseDouble(invoiceRecord.getInvoiceFreight());
                        if (need > balance) {
                            showToast("余额不足，请充值，或选择其他支付方式");
                        } else {
                            payOrder = new PayOrder();
                            payOrder.setOpenId("");
                            payOrder.setOutTradeNo(invoiceRecord.getInvoiceApplyCode());
                            payOrder.setPayPassword(payPassword);
                            payOrder.setPayType(2);
                            payOrder.setTotalFee(need);
                            payOrder.setTradeType(3);
                            doRequest(1002);
                        }
                    } else {
                        ToastUtil.show(this, userInfoResponse.getErrorMsg());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int code, Object data) {
        super.onFailure(requestCode, code, data);
        // Dismisses the loader for every request code, whichever request failed.
        dismissLoading();
    }

    private void showInvoice(InvoiceRecord record) {
        // A null record leaves all views as they were.
        if (record != null) {
            invoiceCodeView.setText(record.getInvoiceApplyCode());
            freightView.setText("¥" + record.getInvoiceFreight());
            amountView.setText("¥" + record.getInvoiceAmount());
            companyNameView.setText(record.getCompanyName());
            createTimeView.setText(record.getCreateTime());
            // With no tracking number the tracking row is hidden; otherwise it reads as the
            // express method, a colon, then the number.
            if (EmptyChecker.isEmpty(record.getInvoiceTrackingNumber()))
                trackingView.setVisibility(View.GONE);
            else {
                trackingView.setVisibility(View.VISIBLE);
                trackingView.setText(record.getInvoiceExpressMethod() + ": " + record.getInvoiceTrackingNumber());
            }
            companyAddressView.setText("地址：" + record.getCompanyAddress());
            bankInfoView.setText("开户行及银行账户：" + record.getBankName() + "：" + record.getBankCardNumber());
            phoneView.setText("电话：" + record.getPhone());
            recipientNameView.setText(record.getRecipientName() + " " + record.getRecipientPhone());
            recipientAddressView.setText(record.getRecipientAddress());
            companyNameView2.setText(record.getCompanyName());
            // Joins the apply code, amount and create time with slashes, e.g. code/100/time.
            summaryView.setText(record.getInvoiceApplyCode() + "/" + record.getInvoiceAmount() + "/" + record.getCreateTime());
            taxNumberView.setText("税号：" + record.getCompanySocialNo());
            // Flag "1" uses the active colour and hides the pay section. Status "4" shows
            // "invoiced" and any other status shows "processing". Any other flag, null included,
            // shows a red "awaiting payment" and reveals the pay section.
            if ("1".equals(record.getInvoiceFreightFlag())) {
                this.statusView.setTextColor(getResources().getColor(R.color.active_color));
                if ("4".equals(record.getInvoiceStatus())) {
                    statusView.setText("已开票");
                    payPasswordLayout.setVisibility(View.GONE);
                } else {
                    statusView.setText("处理中");
                    payPasswordLayout.setVisibility(View.GONE);
                }
            } else {
                this.statusView.setTextColor(getResources().getColor(R.color.red));
                statusView.setText("待支付");
                payPasswordLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
