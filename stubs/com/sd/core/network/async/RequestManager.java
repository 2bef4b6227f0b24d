/*
 * Small working replacement for the "sd core" async request manager: it hands each request on to
 * com.sd.core.network.request.RequestManager (same threads and failure codes -200/-400/-999).
 * A success first goes to handleSessionTimeout (code 200) and onRequestFailed; if neither answers
 * true, onRequestSuccess follows. A failure goes to handleSessionTimeout, then onRequestError.
 */
package com.sd.core.network.async;

import android.content.Context;

import com.sd.core.network.request.OnDataListener;

public class RequestManager {

    private static RequestManager instance;

    private com.sd.core.network.request.RequestManager engine;

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        instance.engine = com.sd.core.network.request.RequestManager.getInstance(context);
        return instance;
    }

    public void request(int what, final RequestListener listener) {
        engine.request(what, new OnDataListener() {
            @Override
            public Object doInBackground(int requestId) throws Exception {
                return listener.loadData(requestId);
            }

            @Override
            public boolean interceptSuccess(int requestId, Object result) {
                return listener.handleSessionTimeout(requestId, 200, result)
                        || listener.onRequestFailed(requestId, result);
            }

            @Override
            public void onSuccess(int requestId, Object result) {
                listener.onRequestSuccess(requestId, result);
            }

            @Override
            public boolean interceptFailure(int requestId, int errorCode, Object result) {
                return listener.handleSessionTimeout(requestId, errorCode, result);
            }

            @Override
            public void onFailure(int requestId, int errorCode, Object result) {
                listener.onRequestError(requestId, errorCode, result);
            }
        });
    }
}
