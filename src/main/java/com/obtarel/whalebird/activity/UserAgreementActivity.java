/*
 * Shows the user agreement. On creation it shows a loading indicator and runs request 1001, whose
 * background step fetches the agreement for the stored user, and onSuccess renders the returned
 * HTML into the content view. A non-success status shows the server's error message. Loading is
 * dismissed after a success, a failure or a null response.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.sd.core.util.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.AgreementResponse;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * 用户协议
 */
public class UserAgreementActivity extends NetworkBaseActivity {

    private TextView agreementView;
    private void initViews() {
        TitleHeaderBar titleBar = (TitleHeaderBar) this.findViewById(R.id.title);
        titleBar.setTitleText("用户协议");

        agreementView = (TextView)this.findViewById(R.id.content);
        showLoading("请求中...");
        // Runs from initViews, so the fetch starts as soon as the layout is set.
        doRequest(1001);
    }

    @Override
    public Object doInBackground(int requestCode) {
        UserAction action = new UserAction(this);
        if (requestCode == 1001) {
            // Uses the userId and userCode saved in preferences; other codes fall through to the
            // base class.
            return action.getUserAgreement(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }
        return super.doInBackground(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_agreement);
        // Must run after setContentView, because initViews looks up the title and content views.
        initViews();
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        if (requestCode == 1001) {
            if (response != null) {
                AgreementResponse res = (AgreementResponse) response;
                if ("success".equals(res.getProcessStatus())) {
                    // Empty content keeps whatever the view already shows; Html.fromHtml renders
                    // the markup as styled text.
                    if (!EmptyChecker.isEmpty(res.getAgreementContent())) {
                        agreementView.setText(Html.fromHtml(res.getAgreementContent()));
                    }
                } else {
                    ToastUtil.showToast(this, res.getErrorMsg());
                }
            }
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int requestCode, int errCode, Object errMsg) {
        super.onFailure(requestCode, errCode, errMsg);
        if (requestCode == 1001) {
            // A failure only dismisses loading, leaving the view empty with no message.
            dismissLoading();
        }
    }
}
