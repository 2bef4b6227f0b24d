/*
 * Small working replacement for the CountDownHelper of the solveren common library (it also serves
 * com.solveren.common.utils.CountDownHelper): start(total) runs an android.os.CountDownTimer that
 * ticks each second and tells the listener; a new start cancels the running countdown.
 */
package com.solveren.common.util;

import android.os.CountDownTimer;

public class CountDownHelper {

    private CountDownListener listener;
    private CountDownTimer timer;

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start(long millisInFuture) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }
}
