/*
 * Response carrying one help URL as a plain string. It is neither validated nor parsed here, so a
 * null or malformed value passes straight through.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

public class UserHelpResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String helpUrl;

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }
}
