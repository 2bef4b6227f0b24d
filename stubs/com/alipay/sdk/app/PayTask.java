/*
 * Stand-in for the Alipay payment SDK (a payment service that is not rebuilt): payV2 answers at
 * once that the payment was not made (resultStatus "6001", user cancelled). Only a test may set
 * another answer in testResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return testResult != null ? new HashMap<String, String>(testResult) : cancelled();
    }

    static Map<String, String> cancelled() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
