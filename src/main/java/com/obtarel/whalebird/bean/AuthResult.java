/*
 * Parses an Alipay authorization result map once, in the constructor, into read-only fields.
 * Unknown keys are ignored, and anything absent stays null.
 */
package com.obtarel.whalebird.bean;

import java.util.Map;

/**
 * Result map of an Alipay authorization: resultStatus ("9000" done) and a result string of
 * key=value pairs joined by '&' holding result_code, auth_code and user_id.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;
    private String userId;

    public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
        if (rawResult == null) {
            // A null map leaves every field null.
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            // Without a result string, only resultStatus is set.
            return;
        }
        for (String pair : result.split("&")) {
            // Only the first '=' splits a pair, so a=b=c gives key a and value b=c. Pairs with no
            // '=' are skipped.
            int i = pair.indexOf('=');
            if (i < 0) {
                continue;
            }
            String value = pair.substring(i + 1);
            // Quotes are stripped only when both ends are quotes and the length exceeds 1. A
            // quoted 200 becomes 200, while a lone quote character is kept as it is.
            if (removeQuotes && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, i);
            // A repeated key overwrites the earlier value.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}
