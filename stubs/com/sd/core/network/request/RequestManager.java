/*
 * Small working replacement for the request engine of the "sd core" framework: request(id,
 * listener) runs listener.doInBackground(id) on a worker thread and hands the result to the
 * listener on the main thread. Failure codes: -400 when ConnectivityManager reports no connected
 * network, -200 when doInBackground throws an I/O error (IOException or UncheckedIOException: I/O or
 * HTTP error), -999 for any other
 * exception; the exception is passed as the result.
 */
package com.sd.core.network.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {

    private static final int NETWORK_ERROR = -200;
    private static final int NO_NETWORK = -400;
    private static final int OTHER_ERROR = -999;

    private static RequestManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        // The latest context is kept, so the network check uses the running application.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void request(final int requestId, final OnDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    fail(requestId, NO_NETWORK, null, listener);
                    return;
                }
                try {
                    final Object result = listener.doInBackground(requestId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!listener.interceptSuccess(requestId, result)) {
                                listener.onSuccess(requestId, result);
                            }
                        }
                    });
                } catch (IOException | UncheckedIOException e) {
                    fail(requestId, NETWORK_ERROR, e, listener);
                } catch (Throwable e) {
                    fail(requestId, OTHER_ERROR, e, listener);
                }
            }
        });
    }

    private void fail(final int requestId, final int code, final Object result, final OnDataListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listener.interceptFailure(requestId, code, result)) {
                    listener.onFailure(requestId, code, result);
                }
            }
        });
    }

    private boolean isConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
