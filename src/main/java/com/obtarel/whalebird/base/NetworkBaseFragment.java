/*
 * Fragment version of the network base class, built on BaseDelayFragment's delayed loading. It
 * handles request replies as an OnDataListener and uses the host activity for messages and
 * intents. Known error codes become error messages. A session-timeout status sends the user back
 * to MainActivity, and that check runs for both failed and successful responses. Pause and resume
 * are reported to Umeng analytics with the host activity.
 */
package com.obtarel.whalebird.base;

import android.content.Intent;
import android.os.Bundle;

import com.sd.core.network.request.OnDataListener;
import com.sd.core.network.request.RequestManager;
import com.sd.core.utils.MessageUtils;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.MainActivity;
import com.obtarel.whalebird.AppConstants;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.umeng.analytics.MobclickAgent;

public class NetworkBaseFragment extends BaseDelayFragment implements OnDataListener{


    /**
     * Same mapping as the activity: -200, -400 and -999 each show a message, other codes are
     * ignored.
     */
    @Override
    public void onFailure(int requestId, int errorCode, Object obj) {
        // 根据错误码，做一些操作
        switch (errorCode){
            case -200:
                MessageUtils.showError(this.getActivity(), R.string.common_network_error);
                break;
            case -400:
                MessageUtils.showError(this.getActivity(), R.string.common_network_unavailable);
                break;
            case -999:
                MessageUtils.showError(this.getActivity(), R.string.common_request_error);
                break;
        }
    }

    /**
     * Returns true only when obj is a BaseResponse whose process status equals
     * AppConstants.sessionTimeoutStatus, after showing the timeout message and starting
     * MainActivity with CLEAR_TOP.
     */
    @Override
    public boolean interceptFailure(int requestId, int errorCode, Object obj) {
        // 判断是否登录超时
        if(obj!=null && obj instanceof BaseResponse){
            BaseResponse baseResponse = (BaseResponse)obj;
            String processStatus = baseResponse.getProcessStatus();
            // 如果登录超时，则返回首页
            if(AppConstants.sessionTimeoutStatus.equals(processStatus)){
                MessageUtils.showMessage(this.getActivity(), R.string.common_session_timeout);
                Intent intent = new Intent(this.getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("flag", "session_timeout");
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object doInBackground(int requestId) {
        return null;
    }

    @Override
    public void onSuccess(int requestId, Object obj) {

    }

    @Override
    public boolean interceptSuccess(int requestId, Object obj) {
        // A successful answer can carry the timed-out status too.
        return interceptFailure(requestId, 200, obj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestManager.getInstance(this.getActivity());
    }


    @Override
    public void onPause() {
        super.onPause();

        // Analytics are reported against the host activity, not the fragment.
        MobclickAgent.onPause(this.getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this.getActivity());
    }
}
