/*
 * Small working replacement for the CountDownListener of the solveren common library: called by
 * CountDownHelper on the main thread once a second and at the end.
 */
package com.solveren.common.util;

public interface CountDownListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
