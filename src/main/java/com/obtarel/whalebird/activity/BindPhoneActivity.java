/*
 * Binds a mobile number to the logged-in account through an SMS verification code. Pressing
 * code_send checks the number and runs task 1001. When that succeeds, a 60-second CountDownHelper
 * starts, and its onTick and onFinish callbacks lock and relabel the send button. Pressing bind
 * runs task 1002 with the typed number and code; on success the returned login fields replace the
 * saved preferences and the app moves to TabActivity. onClick writes the phone and code fields
 * before each request because doInBackground reads them from there.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.CountDownHelper;
import com.solveren.common.utils.CountDownListener;
import com.solveren.common.utils.EmptyChecker;
import com.solveren.common.utils.PhoneValidator;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.base.models.response.LoginResponse;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

public class BindPhoneActivity extends NetworkBaseActivity implements View
        .OnClickListener, CountDownListener {

    private TitleHeaderBar titleHeaderBar;
    private Button sendCodeButton;
    private Button bindButton;
    private EditText codeInput;
    private EditText phoneInput;
    private CountDownHelper countDownTimer;
    private String phone = "";
    private String code = "";
    /**
     * Kept so the back button can check the "type" extra when it is pressed.
     */
    private Intent intent;

    private void initViews() {
        titleHeaderBar = (TitleHeaderBar) this.findViewById(R.id.titlebar);
        titleHeaderBar.setTitleText("绑定手机");

        sendCodeButton = (Button) this.findViewById(R.id.code_send);
        bindButton = (Button) this.findViewById(R.id.bind);

        codeInput = (EditText) this.findViewById(R.id.code);
        phoneInput = (EditText) this.findViewById(R.id.phone_input);

        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        countDownTimer = new CountDownHelper();
        countDownTimer.setListener(this);
        intent = getIntent();

        titleHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing "type" just closes this screen; any non-empty value opens
                // TabActivity and then closes this screen.
                String type = intent.getStringExtra("type");
                if(EmptyChecker.isEmpty(type)){
                    finish();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(BindPhoneActivity.this,TabActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_send:

                // The value stored here is what doInBackground sends for 1001; an empty or
                // malformed number stops before any request.
                phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(BindPhoneActivity.this, "请输入手机号");
                    break;
                } else if (!PhoneValidator.isMobileNumber(phone)) {
                    ToastUtil.show(BindPhoneActivity.this, "手机号码格式错误,请输入正确的号码");
                    break;
                }
                doRequest(1001);
                break;
            case R.id.bind:

                // Bind re-reads the field instead of reusing the number from the send step, and
                // checks only that it is non-empty.
                phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(BindPhoneActivity.this, "请输入手机号");
                    break;
                }

                code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(BindPhoneActivity.this, "请输入验证码");
                    break;
                }

                // Only bind shows the loading dialog; sending the code runs without one.
                showLoading("请求中...");
                doRequest(1002);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        initViews();
    }

    @Override
    public void onFinish() {
        // Called when the countdown ends; it restores the label and lets the user request a new
        // code.
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59500 ms shows "59S"; the button is disabled on
        // every tick, so it stays locked for the whole countdown.
        sendCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + "S");
        sendCodeButton.setEnabled(false);
    }

    // 1001 发送验证码 1002 绑定手机
    @Override
    public Object doInBackground(int taskCode) {
        UserAction action = new UserAction(this);
        if (taskCode == 1001) {
            // Uses the phone value last read in onClick; the trailing "3" is sent unchanged
            // alongside the saved userId and userCode.
            return action.sendVerifyCode(Whalebird.getPref("userId"), Whalebird
                    .getPref("userCode"), phone, "3");
        } else if (taskCode == 1002) {
            return action.bindingMobile(Whalebird.getPref("userId"), Whalebird
                    .getPref("userCode"), phone, code);
        }
        return super.doInBackground(taskCode);
    }

    @Override
    public void onSuccess(int taskCode, Object data) {
        super.onSuccess(taskCode, data);
        if (taskCode == 1001) {
            if (data != null) {
                BaseResponse baseResponse = (BaseResponse) data;

                if ("success".equals(baseResponse.getProcessStatus())) {
                    // The 60 000 ms countdown starts only after the server accepts the request, so
                    // a rejected send leaves the button usable.
                    countDownTimer.start(60 * 1000);
                    ToastUtil.show(BindPhoneActivity.this, "获取短信验证码成功！请注意查收");
                } else {

                    ToastUtil.show(BindPhoneActivity.this, baseResponse
                            .getErrorMsg());
                }
            }
            dismissLoading();

        } else if (taskCode == 1002) {
            if (data != null) {
                LoginResponse loginResponse = (LoginResponse) data;

                if ("success".equals(loginResponse.getProcessStatus())) {

                    // The reply's userCode, userId and userName overwrite the saved ones, which
                    // every doInBackground here reads through Whalebird.getPref, so later requests
                    // use the new values.
                    Whalebird.savePref("mobile", phone);
                    Whalebird.savePref("userCode", loginResponse.getUserCode());
                    Whalebird.savePref("userId", loginResponse.getUserId());
                    Whalebird.savePref("userName", loginResponse.getUserName());
                    Whalebird.savePref("successToken", loginResponse
                            .getLoginSuccessToken());
                    Intent intent = new Intent();
                    intent.setClass(BindPhoneActivity.this, TabActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    ToastUtil.show(BindPhoneActivity.this, loginResponse
                            .getErrorMsg());
                }
            }

            dismissLoading();
        }
    }

    @Override
    public void onFailure(int taskCode, int errorCode, Object data) {
        super.onFailure(taskCode, errorCode, data);
        // Each failure closes the dialog and shows a retry message for its own task.
        if (taskCode == 1001) {
            dismissLoading();
            ToastUtil.show(BindPhoneActivity.this, "获取短信验证码失败，请重试");
        } else if (taskCode == 1002) {
            dismissLoading();
            ToastUtil.show(BindPhoneActivity.this, "绑定失败，请重试");
        }
    }

}
