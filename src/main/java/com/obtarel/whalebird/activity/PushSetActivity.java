/*
 * Keeps four CheckBoxes in step with the server. onCreate loads them with request 1001, and every
 * tap sends the current state of all four as request 1002, not only the one that changed.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.PushResponse;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * 推送设置: the four notify flags ("1" on, "0" off), read with 1001 and saved with 1002 on each tap.
 */
public class PushSetActivity extends NetworkBaseActivity {
    private CheckBox appSwitch;
    private CheckBox logisticsSwitch;
    private CheckBox otherSwitch;
    private CheckBox smsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set);
        ((TitleHeaderBar) findViewById(R.id.title_bar)).setTitleText("推送设置");
        appSwitch = (CheckBox) findViewById(R.id.appSwitch);
        logisticsSwitch = (CheckBox) findViewById(R.id.logisticsSwitch);
        otherSwitch = (CheckBox) findViewById(R.id.otherSwitch);
        smsSwitch = (CheckBox) findViewById(R.id.smsSwitch);
        // One listener for all four boxes; by the time it runs the tapped box has already toggled,
        // so the save sends its new state.
        View.OnClickListener save = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading("请求中...");
                doRequest(1002);
            }
        };
        appSwitch.setOnClickListener(save);
        logisticsSwitch.setOnClickListener(save);
        otherSwitch.setOnClickListener(save);
        smsSwitch.setOnClickListener(save);
        showLoading("请求中...");
        doRequest(1001);
    }

    private static String flag(CheckBox box) {
        return box.isChecked() ? "1" : "0";
    }

    @Override
    public Object doInBackground(int requestId) {
        UserAction action = new UserAction(this);
        // Any request id other than 1001 is treated as the save.
        if (requestId == 1001) {
            return action.getPushSetting(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }
        return action.savePushSetting(Whalebird.getPref("userId"), Whalebird.getPref("userCode"),
                flag(appSwitch), flag(logisticsSwitch), flag(otherSwitch), flag(smsSwitch));
    }

    @Override
    public void onSuccess(int requestId, Object obj) {
        dismissLoading();
        PushResponse response = (PushResponse) obj;
        // A null result only hides the loading dialog and leaves the boxes as they are.
        if (response == null) {
            return;
        }
        // Load and save answers both pass through here, so after a save the boxes are reset to the
        // flags that answer carries; any flag other than "1", including a missing one, unchecks
        // its box.
        if ("success".equals(response.getProcessStatus())) {
            appSwitch.setChecked("1".equals(response.getAppNofityFlag()));
            logisticsSwitch.setChecked("1".equals(response.getLogisticsNotifyFlag()));
            otherSwitch.setChecked("1".equals(response.getOtherNotifyFlag()));
            smsSwitch.setChecked("1".equals(response.getSmsNotifyFlag()));
        } else {
            ToastUtil.show(this, response.getErrorMsg());
        }
    }

    @Override
    public void onFailure(int requestId, int errorCode, Object obj) {
        super.onFailure(requestId, errorCode, obj);
        dismissLoading();
    }
}
