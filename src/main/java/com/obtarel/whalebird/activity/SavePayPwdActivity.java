/*
 * Lets the user set a payment password. The submit button rejects an empty value in either input,
 * shows a loading dialog and starts request 1001. That request sends both values, with the stored
 * userId and userCode, through modifyPayPassword. A "success" status closes the screen. Any other
 * status shows the server's error text, and a failed request shows a generic retry message.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sd.core.common.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * 设置支付密码
 */
public class SavePayPwdActivity extends NetworkBaseActivity {
    /**
     * The password fields are read from the inputs only when the submit button is clicked.
     * doInBackground then sends those stored values.
     */
    private Button submitButton;
    private EditText confirmInput;
    private EditText passwordInput;
    private String password = "";
    private String confirmPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pay_pwd);
        initViews();
    }

    private void initViews() {
        ((TitleHeaderBar) findViewById(R.id.payPwdHeaderBar)).setTitleText("支付密码");
        submitButton = (Button) findViewById(R.id.submitButton);
        confirmInput = (EditText) findViewById(R.id.confirmInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();
                confirmPassword = confirmInput.getText().toString();
                // The password field is checked first. Each empty field shows its own toast and
                // sends no request.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(SavePayPwdActivity.this, "请输入支付密码");
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtil.show(SavePayPwdActivity.this, "请输入确认支付密码");
                    return;
                }
                // The loading dialog opened here is closed in onSuccess or onFailure for request
                // 1001.
                showLoading("请求中...");
                doRequest(1001);
            }
        });
    }

    @Override
    public Object doInBackground(int id) {
        UserAction action = new UserAction(this);
        switch (id) {
            case 1001:
                // Sends the values stored by the last accepted click, so later edits to the inputs
                // are not included.
                return action.modifyPayPassword(
                        Whalebird.getPref("userId"),
                        Whalebird.getPref("userCode"),
                        password, confirmPassword);
            default:
                return super.doInBackground(id);
        }
    }

    @Override
    public void onSuccess(int id, Object result) {
        super.onSuccess(id, result);
        switch (id) {
            case 1001:
                // A null result shows no message and only closes the loading dialog.
                if (result != null) {
                    BaseResponse response = (BaseResponse) result;
                    if ("success".equals(response.getProcessStatus())) {
                        ToastUtil.show(SavePayPwdActivity.this, "保存成功");
                        // The screen closes only when the status is "success".
                        finish();
                    } else {
                        ToastUtil.show(SavePayPwdActivity.this, response.getErrorMsg());
                    }
                }
                dismissLoading();
                break;
        }
    }

    @Override
    public void onFailure(int id, int statusCode, Object error) {
        super.onFailure(id, statusCode, error);
        switch (id) {
            case 1001:
                dismissLoading();
                // The loading dialog is closed before the retry toast is shown.
                ToastUtil.show(this, "保存失败，请稍后重试");
                break;
        }
    }
}
