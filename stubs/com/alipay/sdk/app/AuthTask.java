/*
 * Stand-in for the Alipay sign-in SDK (a service that is not rebuilt): authV2 answers at once that
 * the user was not authorised (resultStatus "6001", user cancelled). Only a test may set another
 * answer in testResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public static Map<String, String> testResult;

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return testResult != null ? new HashMap<String, String>(testResult) : PayTask.cancelled();
    }
}
