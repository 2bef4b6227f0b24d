/*
 * Fragment base that wires network requests and a loading dialog on top of the delayed-load
 * lifecycle. sendRequest passes a request code to the RequestManager obtained in onCreate, with
 * this fragment as listener. Subclasses override loadData to build the request for a code, and
 * onRequestSuccess or onRequestError to handle the result. handleSessionTimeout sends the user
 * back to MainActivity when a response's process status matches the session-timeout value.
 * sendRequest depends on onCreate having run first.
 */
package com.obtarel.whalebird.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.sd.core.network.async.RequestListener;
import com.sd.core.network.async.RequestManager;
import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.AppConstants;
import com.obtarel.whalebird.MainActivity;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.widgets.LoadingDialog;

public class NetworkBaseFragment extends BaseDelayFragment implements RequestListener {
    private RequestManager requestManager;
    protected LoadingDialog loadingDialog;

    /**
     * 数据加载
     */
    @Override
    public Object loadData(int what){
        return null;
    }

    /**
     * 请求成功回调
     */
    @Override
    public void onRequestSuccess(int what, Object result){
    }

    @Override
    public boolean onRequestFailed(int what, Object result) {
        return false;
    }

    /**
     * Only the codes -999, -400 and -200 show a toast. Any other response code shows nothing here.
     */
    @Override
    public void onRequestError(int what, int responseCode, Object invoker) {
        switch (responseCode) {
            case -999:
                ToastUtil.showTextRes(getActivity(), R.string.common_request_error);
                break;
            case -400:
                ToastUtil.showTextRes(getActivity(), R.string.common_network_unavailable);
                break;
            case -200:
                ToastUtil.showTextRes(getActivity(), R.string.common_network_error);
                break;
        }
    }

    /**
     * 发送Http请求
     */
    public void sendRequest(int what){
        requestManager.request(what, this);
    }

    /**
     * 关闭加载对话框
     */
    protected void dismissLoading(){
        // The field is cleared after dismissing, so the next showLoading creates a fresh dialog,
        // and a second dismissLoading call does nothing.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is fetched here, so sendRequest before onCreate would find it null.
        this.requestManager = RequestManager.getInstance(getActivity());
    }

    @Override
    public boolean handleSessionTimeout(int what, int responseCode, Object invoker) {
        if (invoker instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) invoker;

            if (invoker != null && invoker instanceof BaseResponse) {
                String processStatus = baseResponse.getProcessStatus();
                // A process status equal to AppConstants.sessionTimeoutStatus marks an expired
                // session and returns to MainActivity with the "session_timeout" flag.
                if (AppConstants.sessionTimeoutStatus.equals(processStatus)) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP closes the activities above an existing MainActivity on the back
                    // stack and brings it forward. The "flag" extra tells it the session expired.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("flag", "session_timeout");
                    startActivity(intent);
                    return true;
                }
            }
        }
        // Returns true only when it redirected. Responses that are not a BaseResponse, and any
        // other status, return false.
        return false;
    }

    protected void showLoading(String message) {
        // An existing dialog is reused, so repeated calls only replace its message and show it
        // again.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(getActivity());
        }
        this.loadingDialog.setMessage(message);
        this.loadingDialog.show();
    }

}
