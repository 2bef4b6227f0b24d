/*
 * Shows one abnormal package and lets the user resolve it: by returning it, by paying what is
 * owed, or by entering a courier tracking number. Each server call is a numeric request code.
 * doRequest starts it, doInBackground maps the code to a UserAction call, and onSuccess or
 * onFailure handles the result under the same code. onCreate loads the detail (1001), and
 * fillPackageInfo then fills the layout and wires the buttons. Payment state is kept in the fields
 * payType, tradeType, payOrder and payPassword, which dialogs set before the request that reads
 * them. EventBus delivers scan results and payment outcomes, and each successful outcome posts an
 * updateUserInfoEvent and finishes the screen.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sd.core.utils.ToastUtil;
import com.solveren.common.event.ScanEvent;
import com.solveren.common.utils.EmptyChecker;
import com.solveren.demo.scan.ScanQRActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.TrackAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.CustomerResponse;
import com.obtarel.whalebird.base.models.response.PackageDetailResponse;
import com.obtarel.whalebird.base.models.response.PayResponse;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.bean.BuildBean;
import com.obtarel.whalebird.bean.OrderStatusDescribeInfo;
import com.obtarel.whalebird.bean.PackageDetail;
import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.bean.PayOrder;
import com.obtarel.whalebird.bean.PayResult;
import com.obtarel.whalebird.bean.Track;
import com.obtarel.whalebird.utils.AmountFormatter;
import com.obtarel.whalebird.utils.CustomRoundTrue;
import com.obtarel.whalebird.utils.DialogUtils;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 异常订单 详情
public class PackageDetailAbnormalActivity extends NetworkBaseActivity {
    /**
     * Bound in requestPackageDetail rather than bindViews; fillPackageInfo and showSendCodeState
     * both set its title text.
     */
    private TitleHeaderBar titleBar;
    private TextView recipientNameText;// 收件人
    private TextView recipientAddressText;// 收件地址
    private TextView recipientCountryText;// 收件国家
    private TextView senderNameText;// 发件人
    private TextView senderAddressText;// 发件地址
    private TextView senderCountryText;// 发件国家
    /**
     * Its text switches between a mail-to label and a pickup-address label depending on
     * lanshouType.
     */
    private TextView addressLabelText;
    private TextView addressNameText; // 地址
    private TextView addressDetailText;
    /**
     * Product rows are inserted here by addProductRow at the position held in productIndex.
     */
    private LinearLayout productsContainer;// 产品
    private TextView weightText;
    private TextView sizeText;
    private TextView declaredValueText;// 申报价值
    private TextView shippingMethodText;// 运送方式
    private TextView totalPayText;
    private TextView actualPayText;
    private TextView deliveryTimeText;// 派送时间
    private TextView freightText;
    private TextView premiumsText;
    private TextView lanshouCostText;
    private TextView payTotalText;
    private TextView feeLabelText;
    private LinearLayout statusPanel;
    private LinearLayout trackPanel;
    private TextView statusText;
    private LinearLayout refundPanel;
    private LinearLayout claimPanel;
    /**
     * The label set in showSendCodeState also selects the click action, because the click handler
     * compares this button's text.
     */
    private Button actionButton;//录入快递单号/马上处理
    private LinearLayout infoPanel;
    private LinearLayout footerPanel;
    private TextView pickupTypeText;
    private Button payButton;
    private LinearLayout payPanel;

    /**
     * Created only when a WeChat payment order comes back in onSuccess for request 1006.
     */
    private IWXAPI wxApi;
    /**
     * Shared by every dialog on this screen. Each show method overwrites it, so a dismiss call
     * always acts on the most recently created dialog.
     */
    private BuildBean dialog;
    /**
     * Built just before each request 1006, because doInBackground reads this field on the
     * background side to place the order.
     */
    private PayOrder payOrder;
    /**
     * Filled from the "packageid" intent extra; every package request in doInBackground sends it.
     */
    private String packageId = "";
    /**
     * Chosen in the payment dialog, where 0 means nothing is selected. It is read again in
     * onSuccess for 1006 to pick the follow-up step. It is not reset between dialog openings, so a
     * later dialog starts with the previous choice.
     */
    private int payType = 1;// 1. 余额 2.微信 3.支付宝
    /**
     * Next insertion index into productsContainer; it grows by one per row added.
     */
    private int productIndex = 0;
    /**
     * Overwritten from the package detail in fillPackageInfo. Both the address block and the
     * pickup label depend on it.
     */
    private String lanshouType = "1";//1.自寄;2.上门
    /**
     * Sent with request 1003. It is preset to the first express name when the entry dialog opens,
     * then updated by the spinner.
     */
    private String expressCompany = "";//录入
    /**
     * Copied from the entry field just before request 1003, which reads it.
     */
    private String trackingNumber = "";//快递单号
    /**
     * Set from the password dialog and copied into payOrder by payByBalance.
     */
    private String payPassword = "";//支付密码
    /**
     * Balance minus amount due, computed in payByBalance. It is saved as "currentAmount" only
     * after a balance payment succeeds.
     */
    private Double remainingAmount = 0.0;

    /**
     * Replaced wholesale by the list returned for request 1008, then used as the spinner's data.
     */
    private List<String> expressNames = new ArrayList<String>();
    /**
     * Raw track records from the detail response. showSendCodeState copies them into trackItems.
     */
    private List<Track> trackList;
    /**
     * Backing list of trackAdapter. Rows are appended, so each call to showSendCodeState adds the
     * full track list again.
     */
    private List<Track> trackItems = new ArrayList<Track>(10);
    private List<PackageProducts> productList;
    private ListView trackListView;
    private TrackAdapter trackAdapter;
    /**
     * Selects the amount charged. With 1 the order uses getTotalPayAmount, set by the pay button;
     * with 2 it uses getFreightBalance, set by the abnormal dialog's fill button.
     */
    private int tradeType = 1;////1：首次，2：补缴
    /**
     * Null until request 1001 succeeds. The payment and abnormal dialogs dereference it, so they
     * can only be reached after that.
     */
    private PackageDetail packageDetail;
    /**
     * Receives the Alipay result from the worker thread started in onSuccess. Because it is
     * created during construction on the main thread, handleMessage runs there and may touch views
     * and finish the activity.
     */
    private Handler payHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, "支付成功");
                        // Posting before finish lets subscribers refresh user data after the
                        // balance or package state changed.
                        EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                        finish();
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, "支付失败");
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The subscriber must be registered before any event arrives, and the
        // views must be bound before the detail request, whose result writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail_abnormal);
        EventBus.getDefault().register(PackageDetailAbnormalActivity.this);
        bindViews();
        requestPackageDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so no events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(PackageDetailAbnormalActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanEvent event) {
        if (event != null && event.getCode() == 1) {
            String type = event.getType();
            String value = event.getText();
            if ("qrtext".equals(type)) {
                showTrackingInputDialog(value);
            } else if ("bartext".equals(type)) {
                showTrackingInputDialog(value);
            }
        }
    }

    //获取包裹详情
    private void requestPackageDetail() {
        // getStringExtra yields null when the extra is absent, and that null is then sent with
        // each package request.
        packageId = getIntent().getStringExtra("packageid");
        titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
        titleBar.getRightTextView().setText("联系客服");
        showLoading("请求中...");
        // Loading stays visible until onSuccess or onFailure for 1001 dismisses it.
        doRequest(1001);
    }

    //异常包裹弹窗
    private void showAbnormalDialog() {
        // Must only run after packageDetail is loaded. It is reached through the action button
        // when it reads "马上处理", which is set only from fillPackageInfo.
        View view = View.inflate(this, R.layout.dialog_abnormal_package, null);
        TextView predictionWeight = view.findViewById(R.id.tv_prediction_weight);
        TextView realWeight = view.findViewById(R.id.tv_real_weight);
        TextView freightBalance = view.findViewById(R.id.tv_freight_balance);
        ImageView closeImg = view.findViewById(R.id.img_close);
        TextView reason = view.findViewById(R.id.tv_reason);
        // Known reason codes are replaced by readable labels, and any other non-empty code is
        // shown as it is. An empty reason leaves the layout's own text.
        if (!EmptyChecker.isEmpty(packageDetail.getAbnormalReason())) {
            reason.setText("00".equals(packageDetail.getAbnormalReason()) ? "包裹过重" :
                    ("10".equals(packageDetail.getAbnormalReason())) ? "尺寸过大" :
                            ("20".equals(packageDetail.getAbnormalReason())) ? "客户欠费" :
                                    ("30".equals(packageDetail.getAbnormalReason())) ? "人工标记" :
                                            ("50".equals(packageDetail.getAbnormalReason())) ? "运费超出客户不允许补交" :
                                                    ("51".equals(packageDetail.getAbnormalReason())) ? "客户余额不足" :
                                                            ("52".equals(packageDetail.getAbnormalReason())) ? "运费差额过大" :
                                                                    ("53".equals(packageDetail.getAbnormalReason())) ? " 邮寄方式不可用" :
                                                                            ("54".equals(packageDetail.getAbnormalReason())) ? "当前邮寄方式不支持当前包裹" : packageDetail.getAbnormalReason());
        }
        // Value and unit are joined with no separator, so "2.5" and "kg" display as "2.5kg".
        predictionWeight.setText(packageDetail.getPredictionWeight() + packageDetail.getPredictionWeightUnit());
        realWeight.setText(packageDetail.getRealWeight() + packageDetail.getRealWeightUnit());
        freightBalance.setText("￥" + packageDetail.getFreightBalance());
        Button reback = view.findViewById(R.id.btn_reback);
        Button fill = view.findViewById(R.id.btn_fill);
        // Unless abnormalFlag is "1", the fill button is hidden and returning the package is the
        // only action offered.
        if (!"1".equals(packageDetail.getAbnormalFlag())) {
            fill.setVisibility(View.GONE);
        }
        reback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
                showLoading("请求中...");
                // Request 1002 returns the package. On success, onSuccess posts the refresh event
                // and closes this screen.
                doRequest(1002);
            }
        });
        fill.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
                // Setting tradeType to 2 makes every payment path charge getFreightBalance instead
                // of the full amount.
                tradeType = 2;
                showPaymentDialog();
            }
        });

        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
            }
        });
        // The close handlers above read the dialog field at click time, so it must hold this
        // dialog before it is shown.
        dialog = DialogUtils.create(this, view);
        dialog.show();
    }

    //录入快递单号
    private void showTrackingInputDialog(String barText) {
        // Opened with an empty string after the express list loads (1008), or with scanned text
        // from a ScanEvent. In the scan case the spinner reuses whatever list was last loaded.
        View view = View.inflate(this, R.layout.dialog_tracking_input, null);
        EditText eTextTracking = (EditText) view.findViewById(R.id.etext_tracking);
        EditText eTextTrackingEnter = (EditText) view.findViewById(R.id.etext_tracking_enter);
        ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
        ImageView img_scan = (ImageView) view.findViewById(R.id.img_scan);
        ImageView img_remove = (ImageView) view.findViewById(R.id.img_remove);
        Spinner spinner = (Spinner) view.findViewById(R.id.exSpinner);
        Button btn_tracking_input = (Button) view.findViewById(R.id.btn_tracking_input);
        TextView tipsText = (TextView) view.findViewById(R.id.tipsText);
        // Preselecting the first company means a submit without touching the spinner still sends a
        // company. With an empty list, expressCompany keeps its previous value.
        if (expressNames.size() > 0) {
            expressCompany = expressNames.get(0);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, expressNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expressCompany = adapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Prefills the scanned code, so the user only confirms it.
        eTextTrackingEnter.setText(barText);
        btn_tracking_input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the second entry field is validated and submitted. A blank value keeps the
                // dialog open with a toast.
                if (EmptyChecker.isEmpty(eTextTrackingEnter.getText().toString())) {
                    ToastUtil.show(PackageDetailAbnormalActivity.this, "快递单号不能为空");
                    return;
                }
                DialogUtils.dismiss(dialog);
                // Stored in the field before doRequest, because doInBackground for 1003 reads
                // trackingNumber rather than the view.
                trackingNumber = eTextTrackingEnter.getText().toString();
                showLoading("请求中...");
                doRequest(1003);
            }
        });

        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
            }
        });
        img_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before scanning. The scan result arrives as a ScanEvent,
                // which builds a fresh entry dialog.
                DialogUtils.dismiss(dialog);
                Intent intent = new Intent(PackageDetailAbnormalActivity.this, ScanQRActivity.class);
                startActivity(intent);
            }
        });
        dialog = DialogUtils.create(this, view);
        dialog.show();
    }

    private void bindViews() {
        // The titleBar is not bound here; requestPackageDetail does it.
        recipientNameText = (TextView) findViewById(R.id.recipientNameText);
        recipientAddressText = (TextView) findViewById(R.id.recipientAddressText);
        recipientCountryText = (TextView) findViewById(R.id.recipientCountryText);
        recipientNameText = (TextView) findViewById(R.id.recipientNameText);
        senderNameText = (TextView) findViewById(R.id.senderNameText);
        senderAddressText = (TextView) findViewById(R.id.senderAddressText);
        senderCountryText = (TextView) findViewById(R.id.senderCountryText);
        payButton = (Button) findViewById(R.id.payButton);
        addressLabelText = (TextView) findViewById(R.id.addressLabelText);
        addressNameText = (TextView) findViewById(R.id.addressNameText);
        addressDetailText = (TextView) findViewById(R.id.addressDetailText);
        productsContainer = (LinearLayout) findViewById(R.id.productsContainer);
        weightText = (TextView) findViewById(R.id.weightText);
        sizeText = (TextView) findViewById(R.id.sizeText);
        declaredValueText = (TextView) findViewById(R.id.declaredValueText);
        shippingMethodText = (TextView) findViewById(R.id.shippingMethodText);
        totalPayText = (TextView) findViewById(R.id.totalPayText);
        actualPayText = (TextView) findViewById(R.id.actualPayText);
        deliveryTimeText = (TextView) findViewById(R.id.deliveryTimeText);
        freightText = (TextView) findViewById(R.id.freightText);
        premiumsText = (TextView) findViewById(R.id.premiumsText);
        lanshouCostText = (TextView) findViewById(R.id.lanshouCostText);
        payTotalText = (TextView) findViewById(R.id.payTotalText);
        TextView labelText = (TextView) findViewById(R.id.labelText);
        statusPanel = (LinearLayout) findViewById(R.id.statusPanel);
        trackPanel = (LinearLayout) findViewById(R.id.trackPanel);
        statusText = (TextView) findViewById(R.id.statusText);
        refundPanel = (LinearLayout) findViewById(R.id.refundPanel);
        claimPanel = (LinearLayout) findViewById(R.id.claimPanel);
        actionButton = (Button) findViewById(R.id.actionButton);
        infoPanel = (LinearLayout) findViewById(R.id.infoPanel);
        footerPanel = (LinearLayout) findViewById(R.id.footerPanel);
        pickupTypeText = (TextView) findViewById(R.id.pickupTypeText);
        payPanel = (LinearLayout) findViewById(R.id.payPanel);
        feeLabelText = (TextView) findViewById(R.id.feeLabelText);
        trackListView = (ListView) findViewById(R.id.trackListView);
    }

    //付款对话框
    private void showPaymentDialog() {
        // Three rows and their checkboxes form a single choice. Each handler keeps at most one box
        // checked and mirrors it in payType: 1 balance, 2 WeChat, 3 Alipay, 0 none.
        View view = View.inflate(this, R.layout.dialog_payment, null);
        ImageView imgClose = view.findViewById(R.id.imgClose);
        CheckBox checkOne = view.findViewById(R.id.checkOne);
        CheckBox checkTwo = view.findViewById(R.id.checkTwo);
        CheckBox checkThree = view.findViewById(R.id.checkThree);
        Button payCertain = view.findViewById(R.id.payCertain);
        RelativeLayout onePayRelayout = view.findViewById(R.id.onePayRelayout);
        RelativeLayout twoPayRelayout = view.findViewById(R.id.twoPayRelayout);
        RelativeLayout threePayRelayout = view.findViewById(R.id.threePayRelayout);
        // Tapping a checked row clears all boxes and sets payType 0. Tapping an unchecked row
        // checks it, clears the other two, and sets its own type.
        onePayRelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOne.isChecked()) {
                    payType = 0;
                    checkOne.setChecked(false);
                    checkTwo.setChecked(false);
                    checkThree.setChecked(false);
                } else {
                    checkOne.setChecked(true);
                    payType = 1;
                    checkTwo.setChecked(false);
                    checkThree.setChecked(false);
                }

            }
        });
        twoPayRelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTwo.isChecked()) {
                    payType = 0;
                    checkTwo.setChecked(false);
                    checkOne.setChecked(false);
                    checkThree.setChecked(false);
                } else {
                    payType = 2;
                    checkTwo.setChecked(true);
                    checkOne.setChecked(false);
                    checkThree.setChecked(false);
                }
            }
        });

        threePayRelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this row is already checked, only its own box is cleared, since exclusivity
                // means the other two are already off.
                if (checkThree.isChecked()) {
                    payType = 0;
                    checkThree.setChecked(false);
                } else {
                    payType = 3;
                    checkThree.setChecked(true);
                    checkTwo.setChecked(false);
                    checkOne.setChecked(false);
                }
            }
        });
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });
        // CheckBox toggles its own state before the click listener runs, so isChecked here reports
        // the new state. Unchecking sets payType to 0.
        checkOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOne.isChecked()) {
                    payType = 1;
                    checkTwo.setChecked(false);
                    checkThree.setChecked(false);
                } else {
                    payType = 0;
                }
            }
        });
        checkTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTwo.isChecked()) {
                    payType = 2;
                    checkOne.setChecked(false);
                    checkThree.setChecked(false);
                } else {
                    payType = 0;
                }
            }
        });
        checkThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkThree.isChecked()) {
                    payType = 3;
                    checkTwo.setChecked(false);
                    checkOne.setChecked(false);
                } else {
                    payType = 0;
                }
            }
        });
        payCertain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no method selected, the dialog stays open and nothing is requested.
                if (payType == 0) {
                    ToastUtil.show(PackageDetailAbnormalActivity.this, "请选择支付方式");
                    return;
                }
                DialogUtils.dismiss(dialog);
                if (payType == 1) {
                    // The balance path first fetches the current balance (1005). onSuccess then
                    // opens the password dialog, and payByBalance places the order.
                    doRequest(1005);
                } else if (payType == 2) {
                    // WeChat needs the shared API instance to exist and the app to be installed;
                    // otherwise only a toast is shown.
                    IWXAPI api = Whalebird.wxApi;
                    if (api != null && api.isWXAppInstalled()) {
                        double amount = 0.0;
                        if (tradeType == 1) {
                            // Amounts are strings from the server. Double.parseDouble throws on
                            // null or non-numeric text, so these fields must hold numbers.
                            amount = Double.parseDouble(packageDetail.getTotalPayAmount());
                        } else if (tradeType == 2) {
                            amount = Double.parseDouble(packageDetail.getFreightBalance());
                        }
                        payOrder = new PayOrder();
                        payOrder.setOpenId("");
                        payOrder.setOutTradeNo(packageDetail.getPackageCode());
                        payOrder.setPayPassword("");
                        // The order's payType uses its own codes, different from this activity's
                        // payType: 1 for WeChat here, 0 for Alipay below, 2 for balance in
                        // payByBalance.
                        payOrder.setPayType(1);
                        payOrder.setTotalFee(amount);
                        payOrder.setTradeType(tradeType);
                        doRequest(1006);
                    } else {
                        Toast.makeText(PackageDetailAbnormalActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                } else if (payType == 3) {
                    // Unlike WeChat, Alipay has no install check. The amount is chosen by
                    // tradeType in the same way.
                    double amount = 0.0;
                    if (tradeType == 1) {
                        amount = Double.parseDouble(packageDetail.getTotalPayAmount());
                    } else if (tradeType == 2) {
                        amount = Double.parseDouble(packageDetail.getFreightBalance());
                    }
                    payOrder = new PayOrder();
                    payOrder.setOpenId("");
                    payOrder.setOutTradeNo(packageDetail.getPackageCode());
                    payOrder.setPayPassword("");
                    payOrder.setPayType(0);
                    payOrder.setTotalFee(amount);
                    payOrder.setTradeType(tradeType);
                    // onSuccess for 1006 receives an orderStr and hands it to the Alipay SDK on a
                    // worker thread.
                    doRequest(1006);
                }
            }
        });
        dialog = DialogUtils.create(this, view);
        dialog.show();
    }

    private void fillPackageInfo() {
        // Called once request 1001 succeeds. If the detail is null, the fields are skipped, but
        // the two listeners below are still attached.
        if (packageDetail != null) {
            String trackStatus = packageDetail.getTrackDisplayStatus();
            lanshouType = packageDetail.getLanshouType();
            String status = packageDetail.getPackageStatus();
            // Status "0" is an unpaid order. The pay button is relabelled, the pay panel is
            // hidden, and the status and track panels are not shown.
            if ("0".equals(status)) {
                titleBar.setTitleText("待付款的订单");
                payButton.setText("去支付");
                payPanel.setVisibility(View.GONE);
                feeLabelText.setText("费用：");
            } else if ("20".equals(status)) {
                titleBar.setTitleText("寄件码：" + packageDetail.getSendCode());
                if ("1".equals(lanshouType)) {
                    showSendCodeState("1", trackStatus);
                }
            } else {
                // Every other status uses flag "2", so the action button becomes "马上处理" and opens
                // the abnormal dialog.
                showSendCodeState("2", trackStatus);
            }

            recipientNameText.setText(packageDetail.getRecipientName() + " " + packageDetail.getRecipientPhone());
            recipientAddressText.setText(packageDetail.getRecipientState() + " " + packageDetail.getRecipientCity() + packageDetail.getRecipientAddress1());
            recipientCountryText.setText(packageDetail.getRecipientCountryName());
            senderNameText.setText(packageDetail.getSenderName() + " " + packageDetail.getSenderPhone());
            senderAddressText.setText(packageDetail.getSenderState() + " " + packageDetail.getSenderCity() + " " + packageDetail.getSenderAddress1());
            senderCountryText.setText(packageDetail.getSenderCountryName());
            // For self-send, the address shown is the receiving address stored in preferences. For
            // courier pickup, it is the pickup address from the detail.
            if ("1".equals(lanshouType)) {
                addressLabelText.setText("邮寄地址");
                addressNameText.setText(Whalebird.getPref("whalebirdName") + " " + Whalebird.getPref("whalebirdPhone"));
                addressDetailText.setText(Whalebird.getPref("whalebirdAddress") + " " + Whalebird.getPref("whalebirdPostCode"));
            } else {
                addressLabelText.setText("上门揽收地址");
                addressNameText.setText(packageDetail.getLanshouName() + " " + packageDetail.getLanshouPhone());
                addressDetailText.setText(packageDetail.getLanshouState() + " " + packageDetail.getLanshouCity() + " " + packageDetail.getLanshouAddress1());
            }
            // productList must be non-null, since size is called on it directly. Rows keep the
            // response order.
            if (productList.size() > 0) {
                for (int i = 0; i < productList.size(); i++) {
                    addProductRow(productList.get(i));
                }
            }

            // The unit is fixed to "Kg" here, whereas the abnormal dialog uses the unit from the
            // detail.
            weightText.setText("重量/大小 " + packageDetail.getPredictionWeight() + "Kg");
            sizeText.setText("  " + packageDetail.getPredictionSizeLength() + "*" + packageDetail.getPredictionSizeWidth() + "*"
                    + packageDetail.getPredictionSizeHeight() + packageDetail.getPredictionSizeUnit());
            declaredValueText.setText("报关价        $" + packageDetail.getDeclarationTotalPrice());
            shippingMethodText.setText(packageDetail.getShippingMethodName());
            totalPayText.setText("¥" + packageDetail.getTotalPayAmount());
            actualPayText.setText("¥" + packageDetail.getActualTotalPayAmount());
            deliveryTimeText.setText("预计时间" + packageDetail.getPreDeliverTimeMin() + "至" + packageDetail.getPreDeliverTimeMax());
            freightText.setText("¥" + packageDetail.getPredictionFreight());
            // Premium and pickup cost are only written when present, so an empty value leaves the
            // layout's default text.
            if (!EmptyChecker.isEmpty(packageDetail.getPremiumsCost())) {
                premiumsText.setText("¥" + packageDetail.getPremiumsCost());
            }
            if (!EmptyChecker.isEmpty(packageDetail.getLanshouCost())) {
                lanshouCostText.setText("¥" + packageDetail.getLanshouCost());
            }
            payTotalText.setText("¥" + packageDetail.getTotalPayAmount());
        }

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button always charges the full total, resetting tradeType to 1 in case
                // the abnormal dialog set it to 2.
                tradeType = 1;
                showPaymentDialog();

            }
        });
        titleBar.setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 1007 fetches the assigned customer-service contact. Its success opens a
                // chat screen.
                doRequest(1007);
            }
        });
    }


    /**
     * 根据请求码执行对应的请求
     */
    @Override
    public Object doInBackground(int requestCode) {
        // Each code maps to one UserAction call with the stored userId and userCode. Values such
        // as packageId, expressCompany, trackingNumber and payOrder are read from fields, so
        // callers set them before doRequest. Codes not listed go to the base class.
        UserAction action = new UserAction(this);
        if (requestCode == 1001) {
            return action.getPackageDetail(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), packageId);
        } else if (requestCode == 1002) {
            //退回
            return action.returnPackage(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), packageId);
        } else if (requestCode == 1003) {
            //自寄录入
            return action.trackingNumberEnter(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), packageId, expressCompany, trackingNumber);
        } else if (requestCode == 1005) {
            return action.getUserAmountBalance(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        } else if (requestCode == 1006) {
            return action.getOrder(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), payOrder);
        } else if (requestCode == 1007) {
            return action.contactCustomer(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        } else if (requestCode == 1008) {
            return action.getExpressList(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        } else {
            return super.doInBackground(requestCode);
        }
    }

    //圆角个体界面
    private void showOrderStatus(String status) {
        // Five progress steps are each "1" once reached. Reaching a later status marks all earlier
        // steps too, so "30" gives 1,1,1,0,0. An unknown status leaves all five at "0" and
        // statusText unchanged.
        String one = "0";
        String two = "0";
        String three = "0";
        String four = "0";
        String five = "0";

        //10-已支付，20-已收寄，30-已出境，40-派送中，50-妥投
        if ("10".equals(status)) {
            //已支付
            one = "1";
            two = "0";
            three = "0";
            four = "0";
            five = "0";
            statusText.setText("已支付");
        } else if ("20".equals(status)) {
            //已收寄
            one = "1";
            two = "1";
            three = "0";
            four = "0";
            five = "0";
            statusText.setText("已收寄");
        } else if ("30".equals(status)) {
            //已出境
            one = "1";
            two = "1";
            three = "1";
            four = "0";
            five = "0";
            statusText.setText("已出境");
        } else if ("40".equals(status)) {
            //派送中
            one = "1";
            two = "1";
            three = "1";
            four = "1";
            five = "0";
            statusText.setText("派送中");
        } else if ("50".equals(status)) {
            //已妥投
            one = "1";
            two = "1";
            three = "1";
            four = "1";
            five = "1";
            statusText.setText("已妥投");
        }
        // The step view is looked up on each call rather than kept in a field.
        CustomRoundTrue stepsView = findViewById(R.id.true_demo);
        List<OrderStatusDescribeInfo> steps = new ArrayList<>();
        OrderStatusDescribeInfo bean_1 = new OrderStatusDescribeInfo();
        bean_1.setStatus(one);
        bean_1.setText("已支付");
        bean_1.setTime("2018-08");
        OrderStatusDescribeInfo bean_2 = new OrderStatusDescribeInfo();
        bean_2.setStatus(two);
        bean_2.setText("已收寄");
        bean_2.setTime("2018-08");
        OrderStatusDescribeInfo bean_3 = new OrderStatusDescribeInfo();
        bean_3.setStatus(three);
        bean_3.setText("已出境");
        bean_3.setTime("2018-08");
        OrderStatusDescribeInfo bean_4 = new OrderStatusDescribeInfo();
        bean_4.setStatus(four);
        bean_4.setText("派送中");
        bean_4.setTime("2018-08");
        OrderStatusDescribeInfo bean_5 = new OrderStatusDescribeInfo();
        bean_5.setStatus(five);
        bean_5.setText("已妥投");
        bean_5.setTime("2018-08");
        // Insertion order is the display order of the steps, matching the status sequence 10
        // through 50.
        steps.add(bean_1);
        steps.add(bean_2);
        steps.add(bean_3);
        steps.add(bean_4);
        steps.add(bean_5);
        stepsView.setMornal(steps);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.PayEvent event) {
        if (event != null) {
            if (event.isPaystate()) {
                EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                finish();
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Each case casts result to the response type of its own request, so doInBackground and
        // these cases must stay paired. A null result is dropped without a message.
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 1001:
                dismissLoading();
                if (result != null) {
                    PackageDetailResponse response = (PackageDetailResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        // These three fields must be set before fillPackageInfo, which reads the
                        // detail, product list and track list.
                        packageDetail = response.getPackageDetail();
                        productList = response.getProductList();
                        trackList = response.getTrackList();
                        fillPackageInfo();
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                break;
            case 1002:
                dismissLoading();
                if (result != null) {
                    PackageDetailResponse response = (PackageDetailResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, "退回成功");
                        // A returned package changes the user's data, so the refresh event goes
                        // out before closing.
                        EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                        finish();
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                break;
            case 1003:
                dismissLoading();
                if (result != null) {
                    PackageDetailResponse response = (PackageDetailResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                        ToastUtil.show(PackageDetailAbnormalActivity.this, "录入成功");
                        finish();
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                break;
            case 1005:
                // No loading indicator is shown before request 1005, so this case does not dismiss
                // one.
                if (result != null) {
                    UserInfoResponse response = (UserInfoResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        // The balance string travels through the password dialog into
                        // payByBalance, which parses and compares it.
                        showPasswordDialog(response.getCurrentAmount());
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                break;
            case 1006:
                dismissLoading();
                if (result != null) {
                    PayResponse response = (PayResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        // payType still holds the dialog choice from when the order was placed,
                        // and it selects the follow-up step.
                        if (payType == 1) {
                            ToastUtil.show(PackageDetailAbnormalActivity.this, "支付成功");
                            // The locally computed remainder is stored as the displayed balance
                            // instead of re-fetching it.
                            Whalebird.savePref("currentAmount", AmountFormatter.format(remainingAmount));
                            EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
                            finish();
                        } else if (payType == 3) {
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                            // thread. Its result is handed to payHandler as message what 1 for the
                            // main thread. An empty orderStr starts nothing.
                            final String orderStr = response.getResponseData().getOrderStr();
                            if (!EmptyChecker.isEmpty(orderStr)) {
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(PackageDetailAbnormalActivity.this);
                                        Map<String, String> result = alipay.payV2(orderStr, true);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }

                        } else if (payType == 2) {
                            //微信支付
                            wxApi = WXAPIFactory.createWXAPI(PackageDetailAbnormalActivity.this, "YOUR_WECHAT_APP_ID", true);
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            // The PayReq is built from the server's order response and sent to the
                            // WeChat app. The outcome is not handled in this method.
                            PayReq request = response.getResponseData().toWeChatRequest();
                            request.extData = "app data";
                            wxApi.sendReq(request);
                        }
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                break;
            case 1007:
                //联系客服回调
                if (result != null) {
                    CustomerResponse response = (CustomerResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        // The chat screen receives the customer id and name from the response,
                        // with an empty portrait path.
                        Intent intent = new Intent();
                        intent.setClass(PackageDetailAbnormalActivity.this, RecyclerViewChatActivity.class);
                        intent.putExtra("customerId", response.getCustomerId());
                        intent.putExtra("customerName", response.getCustomerName());
                        intent.putExtra("headPortraitPath", "");
                        startActivity(intent);
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                dismissLoading();
                break;
            case 1008:
                if (result != null) {
                    UserInfoResponse response = (UserInfoResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        // The server list replaces the spinner data before the entry dialog opens
                        // with an empty tracking field.
                        expressNames = response.getExpressList();
                        showTrackingInputDialog("");
                    } else {
                        ToastUtil.show(PackageDetailAbnormalActivity.this, response.getErrorMsg());
                    }
                }
                break;
        }
    }

    //密码页面
    private void showPasswordDialog(String balance) {
        // balance is the current amount from request 1005, captured by the confirm handler and
        // passed on unchanged.
        View view = View.inflate(this, R.layout.dialog_password, null);
        EditText editText = view.findViewById(R.id.editText);
        ImageView imgClose = view.findViewById(R.id.img_close);
        Button affirm = view.findViewById(R.id.affirm);
        affirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password keeps the dialog open.
                if (EmptyChecker.isEmpty(editText.getText().toString())) {
                    ToastUtil.show(PackageDetailAbnormalActivity.this, "请输入支付密码");
                    return;
                }
                DialogUtils.dismiss(dialog);
                // Stored in the field because payByBalance copies payPassword into the order.
                payPassword = editText.getText().toString();
                payByBalance(balance);
            }
        });
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss(dialog);
            }
        });
        dialog = DialogUtils.create(this, view);
        dialog.show();
    }

    private void payByBalance(String currentAmount) {
        // The balance is saved to preferences before the comparison, so it is stored even when
        // payment is refused. For example, balance "100.00" and a due amount of "35.50" give
        // remainingAmount 64.5 and place the order.
        double amount = Double.parseDouble(currentAmount);
        Whalebird.savePref("currentAmount", currentAmount);
        double totalPayAmount = 0;
        if (tradeType == 1) {
            totalPayAmount = Double.parseDouble(packageDetail.getTotalPayAmount());
        } else if (tradeType == 2) {
            totalPayAmount = Double.parseDouble(packageDetail.getFreightBalance());
        }
        // A due amount greater than the balance shows a toast and sends nothing. An exactly equal
        // amount is allowed and leaves 0.
        if (totalPayAmount > amount) {
            showToast("余额不足，请充值，或选择其他支付方式");
        } else {
            payOrder = new PayOrder();
            payOrder.setOpenId("");
            payOrder.setOutTradeNo(packageDetail.getPackageCode());
            payOrder.setPayPassword(payPassword);
            payOrder.setPayType(2);
            payOrder.setTotalFee(totalPayAmount);
            payOrder.setTradeType(tradeType);
            remainingAmount = amount - totalPayAmount;
            doRequest(1006);
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object errorObj) {
        super.onFailure(requestCode, errorCode, errorObj);
        switch (requestCode) {
            case 1001:
                dismissLoading();
                break;
            case 1002:
                dismissLoading();
                break;
            case 1003:
                dismissLoading();
                break;
            case 1005:
                dismissLoading();
                break;
            case 1007:
                dismissLoading();
                break;
        }
    }

    private void addProductRow(PackageProducts product) {
        // Inserting at productIndex rather than appending places the rows in response order ahead
        // of any children the container already holds. Three products go to indices 0, 1 and 2.
        LinearLayout v = (LinearLayout) View.inflate(this, R.layout.list_item_declaration_product, null);
        TextView productName = (TextView) v.findViewById(R.id.productName);
        TextView productTotalPrice = (TextView) v.findViewById(R.id.productTotalPrice);
        TextView productQuantity = (TextView) v.findViewById(R.id.productQuantity);
        TextView productNameType = (TextView) v.findViewById(R.id.productNameType);
        productNameType.setText(product.getPackageCategoryName());
        productName.setText(product.getPackageProductName());
        productTotalPrice.setText("单价:$" + product.getDeclareUnitPriceUsd());
        productQuantity.setText("数量:" + product.getQuantity());
        productsContainer.addView(v, productIndex);
        productIndex++;
    }

    // 发送寄件码或单号的包裹
    private void showSendCodeState(String flag, String trackStatus) {
        // flag "1" sets up tracking entry for self-send, labelling the button to scan or enter a
        // number. Any other flag turns it red with "马上处理", which opens the abnormal dialog. Both
        // show the status, track and info panels and hide refund and claim.
        titleBar.setTitleText("寄件码：" + packageDetail.getSendCode());
        statusPanel.setVisibility(View.VISIBLE);
        trackPanel.setVisibility(View.VISIBLE);
        refundPanel.setVisibility(View.GONE);
        claimPanel.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        infoPanel.setVisibility(View.VISIBLE);
        footerPanel.setVisibility(View.VISIBLE);
        if ("1".equals(flag)) {
            actionButton.setText("扫描或录入追踪号");
        } else {
            actionButton.setBackground(getResources().getDrawable(R.drawable.light_red_bg_corner));
            actionButton.setText("马上处理");
        }
        if ("1".equals(lanshouType)) {
            pickupTypeText.setText("自寄");
        } else {
            pickupTypeText.setText("快递员上门");
        }
        EmptyChecker.isEmpty(packageDetail.getTrackingNumber());
        //10-已支付，20-已收寄，30-已出境，40-派送中，50-妥投
        showOrderStatus(trackStatus);
        // Each record is copied as a new Track of time and content. The adapter is only created
        // when there is at least one record, so an empty list leaves the list view without an
        // adapter.
        if (trackList != null && trackList.size() > 0) {
            for (int i = 0; i < trackList.size(); i++) {
                trackItems.add(new Track(trackList.get(i).getShowTrackTime(), trackList.get(i).getContent()));
            }
            trackAdapter = new TrackAdapter(PackageDetailAbnormalActivity.this, trackItems);
            trackListView.setAdapter(trackAdapter);
        }

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is picked by comparing the button's label, so changing either label
                // text here or above changes which branch runs.
                if (actionButton.getText().equals("马上处理")) {
                    showAbnormalDialog();
                } else {
                    doRequest(1008);
                }
            }
        });
    }


}
