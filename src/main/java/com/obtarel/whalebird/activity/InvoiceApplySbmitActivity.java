/*
 * Collects an invoice request and submits it. The amount, freight and package ids come from the
 * launching intent, and the amount and freight are shown read-only. Two checkboxes choose the
 * invoice type, and the form takes company and recipient details. The recipient address can be
 * typed, copied from the company address, or picked from AddressmanageActivity, whose result comes
 * back through onActivityResult. Submitting validates the fields in order, builds invoiceApply and
 * starts request 1001. doInBackground reads invoiceApply to send it, and onSuccess moves to
 * InvoicePayActivity when the server reports success.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.core.util.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.CreateInvoiceApplyResponse;
import com.obtarel.whalebird.bean.InvoiceApply;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;

public class InvoiceApplySbmitActivity extends NetworkBaseActivity {
    private CheckBox personalCheckBox;
    private CheckBox companyCheckBox;
    /**
     * Stays empty until one of the two checkboxes is clicked: "1" for personalCheckBox and "2" for
     * companyCheckBox. While it is empty, the first submit check stops the request.
     */
    private String invoiceType = "";
    private EditText companyNameInput;
    private EditText socialCreditCodeInput;
    private EditText companyAddressInput;
    private EditText bankNameInput;
    private EditText bankAccountInput;
    private EditText phoneInput;
    private TextView invoiceAmountView;
    private TextView freightView;
    private EditText recipientNameInput;
    private EditText recipientPhoneInput;
    private EditText recipientAddressInput;
    private Button submitButton;
    private TextView addressSelectView;
    private TextView copyAddressView;
    /**
     * The "0" default is overwritten in initViews by the "invoiceAmount" extra, which is null if
     * the extra is absent. The value is sent as text and never parsed here.
     */
    private String invoiceAmount = "0";
    /**
     * Rebuilt on each valid submit just before doRequest(1001), and read off the main thread by
     * doInBackground, so it must be assigned before the request starts.
     */
    private InvoiceApply invoiceApply;
    private Intent launchIntent;
    private String invoiceFreight = "";
    /**
     * Taken as-is from the intent and attached to the request unchanged.
     */
    private ArrayList<Integer> packageIds;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started by addressSelectView. Only result code 2
        // carries an "address" extra to copy into the recipient field. Any other result, such as
        // backing out of the picker, leaves the typed address alone.
        if ((resultCode == 2) && (requestCode == 1))
            this.recipientAddressInput.setText(data.getStringExtra("address"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply_submit);
        // Stored before initViews runs, because initViews reads all three extras from it.
        this.launchIntent = getIntent();
        initViews();
    }

    private void initViews() {
        ((TitleHeaderBar) findViewById(R.id.titleBar)).setTitleText("发票申请");
        this.invoiceAmount = this.launchIntent.getStringExtra("invoiceAmount");
        this.invoiceFreight = this.launchIntent.getStringExtra("invoiceFreight");
        this.packageIds = this.launchIntent.getIntegerArrayListExtra("packageIds");
        this.companyNameInput = ((EditText) findViewById(R.id.edit_company));
        this.socialCreditCodeInput = ((EditText) findViewById(R.id.edit_code));
        this.companyAddressInput = ((EditText) findViewById(R.id.edit_address));
        this.bankNameInput = ((EditText) findViewById(R.id.edit_bank));
        this.bankAccountInput = ((EditText) findViewById(R.id.edit_banknum));
        this.phoneInput = ((EditText) findViewById(R.id.edit_phone));
        this.recipientNameInput = ((EditText) findViewById(R.id.edit_name));
        this.recipientPhoneInput = ((EditText) findViewById(R.id.edit_receivephone));
        this.recipientAddressInput = ((EditText) findViewById(R.id.edit_receiveaddress));
        this.submitButton = ((Button) findViewById(R.id.btn_submit));
        this.personalCheckBox = ((CheckBox) findViewById(R.id.checkbox_ordinary));
        this.companyCheckBox = ((CheckBox) findViewById(R.id.checkbox_special));
        this.invoiceAmountView = ((TextView) findViewById(R.id.txt_totalAmount));
        this.addressSelectView = ((TextView) findViewById(R.id.txt_changeaddress));
        this.copyAddressView = ((TextView) findViewById(R.id.txt_copyaddress));
        this.freightView = ((TextView) findViewById(R.id.txt_freight));
        this.invoiceAmountView.setText(this.invoiceAmount);
        this.freightView.setText(this.invoiceFreight);
        // The two checkboxes act as a pair: clicking one unchecks the other and records its type
        // code in invoiceType.
        this.personalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceApplySbmitActivity.this.companyCheckBox.setChecked(false);
                InvoiceApplySbmitActivity.this.invoiceType = "1";
            }
        });
        this.companyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceApplySbmitActivity.this.personalCheckBox.setChecked(false);
                InvoiceApplySbmitActivity.this.invoiceType = "2";
            }
        });
        this.addressSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InvoiceApplySbmitActivity.this, AddressmanageActivity.class);
                // Both extras are "0", and request code 1 is what onActivityResult checks for.
                intent.putExtra("addressType", "0");
                intent.putExtra("chooseType", "0");
                InvoiceApplySbmitActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.copyAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only a non-empty company address, so an empty company field never wipes a
                // recipient address already entered.
                if (!TextUtils.isEmpty(InvoiceApplySbmitActivity.this.companyAddressInput.getText().toString()))
                    InvoiceApplySbmitActivity.this.recipientAddressInput
                            .setText(InvoiceApplySbmitActivity.this.companyAddressInput.getText().toString());
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run top to bottom, and the first empty field shows its own toast and
                // returns without a request. For example, if a type is chosen but the company name
                // is blank, the user sees the company-name prompt and no later field is checked.
                // isEmpty tests the raw text, so a field holding only spaces passes here even
                // though most values are trimmed below.
                if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.invoiceType)) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请选择开票类型");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.companyNameInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入公司名字");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.socialCreditCodeInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入信用代码");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.companyAddressInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入营业执照地址");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.bankNameInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入开户行");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.bankAccountInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入银行账户");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.phoneInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入电话");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.recipientNameInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入收件人姓名");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.recipientPhoneInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入收件人电话");
                    return;
                } else if (TextUtils.isEmpty(InvoiceApplySbmitActivity.this.recipientAddressInput.getText().toString())) {
                    ToastUtil.show(InvoiceApplySbmitActivity.this, "请输入收件人地址");
                    return;
                } else {
                    // A new InvoiceApply is built on every submit, so a retry after a failed
                    // request picks up the current field contents. Most strings are trimmed; the
                    // phone and recipient address are sent as typed.
                    InvoiceApplySbmitActivity.this.invoiceApply = new InvoiceApply();
                    InvoiceApplySbmitActivity.this.invoiceApply.setInvoiceType(InvoiceApplySbmitActivity.this.invoiceType);
                    InvoiceApplySbmitActivity.this.invoiceApply.setInvoiceAmount(InvoiceApplySbmitActivity.this.invoiceAmount);
                    InvoiceApplySbmitActivity.this.invoiceApply.setCompanyName(
                            InvoiceApplySbmitActivity.this.companyNameInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply.setCompanySocialNo(InvoiceApplySbmitActivity.this.socialCreditCodeInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply.setCompanyAddress(
                            InvoiceApplySbmitActivity.this.companyAddressInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply.setBankName(
                            InvoiceApplySbmitActivity.this.bankNameInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply
                            .setBankCardNumber(InvoiceApplySbmitActivity.this.bankAccountInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply.setPhone(InvoiceApplySbmitActivity.this.phoneInput.getText().toString());
                    InvoiceApplySbmitActivity.this.invoiceApply
                            .setRecipientName(InvoiceApplySbmitActivity.this.recipientNameInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply
                            .setRecipientPhone(InvoiceApplySbmitActivity.this.recipientPhoneInput.getText().toString().trim());
                    InvoiceApplySbmitActivity.this.invoiceApply
                            .setRecipientAddress(InvoiceApplySbmitActivity.this.recipientAddressInput.getText().toString());
                    InvoiceApplySbmitActivity.this.invoiceApply.setPackageIds(InvoiceApplySbmitActivity.this.packageIds);
                    // The loading dialog opened here is closed in onSuccess or onFailure for
                    // code 1001.
                    InvoiceApplySbmitActivity.this.showLoading("请求中...");
                    InvoiceApplySbmitActivity.this.doRequest(1001);
                }
            }
        });
    }

    @Override
    public Object doInBackground(int requestCode) {
        // A new UserAction is made per call. Code 1001 sends invoiceApply with the userId and
        // userCode read from Whalebird preferences, and other codes fall through to the base
        // class.
        UserAction action = new UserAction(this);
        if (requestCode == 1001)
            return action.createInvoiceApply(Whalebird.getPref("userId"),
                    Whalebird.getPref("userCode"), this.invoiceApply);
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object data) {
        super.onSuccess(requestCode, data);
        if (requestCode == 1001) {
            // A null result skips both branches but still reaches dismissLoading below.
            if (data != null) {
                CreateInvoiceApplyResponse response = (CreateInvoiceApplyResponse) data;
                // On "success" the returned invoice goes to InvoicePayActivity as the Serializable
                // "invoice" extra. finish() removes this form, so going back from the pay screen
                // does not return to it. Any other status shows the server's errorMsg and keeps
                // the form filled for another attempt.
                if ("success".equals(response.getProcessStatus())) {
                    Intent intent = new Intent();
                    intent.setClass(this, InvoicePayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("invoice", response.getInvoice());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(this, response.getErrorMsg());
                }
            }
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object data) {
        super.onFailure(requestCode, errorCode, data);
        // Any failure of the submit closes the loader and shows a generic retry toast; the form
        // keeps its contents.
        if (requestCode == 1001) {
            dismissLoading();
            ToastUtil.show(this, "提交失败，请稍后重试");
        }
    }
}
