/*
 * Base activity for screens that send requests through the RequestManager and get the replies as
 * an OnDataListener. onCreate registers the activity with ActivityPageManager, gets the
 * RequestManager and colours the status bar. doRequest then routes each request id back to this
 * listener's callbacks. interceptSuccess sends the user back to MainActivity when a response
 * carries the session-timeout status, and onFailure turns known error codes into error messages.
 * Pause and resume are reported to Umeng analytics.
 */
package com.obtarel.whalebird.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.network.request.OnDataListener;
import com.sd.core.network.request.RequestManager;
import com.sd.core.utils.MessageUtils;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.MainActivity;
import com.obtarel.whalebird.AppConstants;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.umeng.analytics.MobclickAgent;

public class NetworkBaseActivity extends WLActivity implements OnDataListener {

    /**
     * Assigned in onCreate, so doRequest must not be called before onCreate has run.
     */
    private RequestManager requestManager;

    /**
     * Only the codes -200, -400 and -999 show a message; any other code is ignored here.
     */
    @Override
    public void onFailure(int requestId, int errorCode, Object obj) {
        // 根据错误码，做一些操作
        switch (errorCode){
            case -200:
                MessageUtils.showError(this, R.string.common_network_error);
                break;
            case -400:
                MessageUtils.showError(this, R.string.common_network_unavailable);
                break;
            case -999:
                MessageUtils.showError(this, R.string.common_request_error);
                break;
        }
    }

    /**
     * Returns true after redirecting to MainActivity on a session timeout. Null objects, objects
     * of other types and other statuses return false.
     */
    @Override
    public boolean interceptSuccess(int requestId, Object obj) {
        // 判断是否登录超时
        if(obj!=null && obj instanceof BaseResponse){
            BaseResponse baseResponse = (BaseResponse)obj;
            String processStatus = baseResponse.getProcessStatus();
            // 如果登录超时，则返回首页
            if(AppConstants.sessionTimeoutStatus.equals(processStatus)){
                MessageUtils.showMessage(this, R.string.common_session_timeout);
                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are finished; the "flag" extra marks the launch as caused by
                // a timeout.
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
    public boolean interceptFailure(int requestId, int errorCode, Object obj) {
        return false;
    }

    public void doRequest(int requestId) {
        requestManager.request(requestId, this);
    }

    protected void showToast(String text) {
        Toast toast=Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // Centred on screen and shifted 50 pixels down from the centre.
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the manager only holds activities that have
        // not been destroyed.
        ActivityPageManager.getInstance().addActivity(this);
        requestManager=RequestManager.getInstance(this);
        // 状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityPageManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Umeng's onPause and onResume are called in matching lifecycle methods so its page timing
        // stays paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
}
