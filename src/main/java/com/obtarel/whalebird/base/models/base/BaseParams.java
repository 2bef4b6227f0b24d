/*
 * Shared base that gives each parameter subclass one requestSecret string. Unlike BaseModel, it is
 * not Serializable.
 */
package com.obtarel.whalebird.base.models.base;

public class BaseParams {
    private String requestSecret;

    public String getRequestSecret() {
        return requestSecret;
    }

    public void setRequestSecret(String requestSecret) {
        this.requestSecret = requestSecret;
    }
}
