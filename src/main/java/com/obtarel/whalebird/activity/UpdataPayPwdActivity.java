/*
 * Shows one row that opens SavePayPwdActivity; the screen holds no state and makes no requests.
 */
package com.obtarel.whalebird.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * 支付密码: one entry that opens the screen which sets or changes the pay password.
 */
public class UpdataPayPwdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_pay_pwd);
        ((TitleHeaderBar) findViewById(R.id.title_bar)).setTitleText("支付密码");
        // Only this row is clickable, and the screen it opens gets no extras.
        findViewById(R.id.setPayPwdLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpdataPayPwdActivity.this, SavePayPwdActivity.class));
            }
        });
    }
}
