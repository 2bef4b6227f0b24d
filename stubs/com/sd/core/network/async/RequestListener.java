/*
 * Small working replacement for the listener of the "sd core" async request framework: loadData
 * runs off the main thread; the other methods run on the main thread. onRequestFailed and
 * handleSessionTimeout are intercepts: an answer of true stops the callback that would follow.
 */
package com.sd.core.network.async;

public interface RequestListener {

    Object loadData(int what) throws Exception;

    void onRequestSuccess(int what, Object result);

    boolean onRequestFailed(int what, Object result);

    void onRequestError(int what, int responseCode, Object invoker);

    boolean handleSessionTimeout(int what, int responseCode, Object invoker);
}
