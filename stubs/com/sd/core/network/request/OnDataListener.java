/*
 * Small working replacement for the request listener of the "sd core" framework: RequestManager
 * runs doInBackground off the main thread, then calls the intercept and result methods on the
 * main thread. An intercept method that answers true stops its callback.
 */
package com.sd.core.network.request;

public interface OnDataListener {

    Object doInBackground(int requestId) throws Exception;

    void onSuccess(int requestId, Object result);

    void onFailure(int requestId, int errorCode, Object result);

    boolean interceptSuccess(int requestId, Object result);

    boolean interceptFailure(int requestId, int errorCode, Object result);
}
