package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;

/**
 * Answer of a login or phone binding: the new session's user id, user code and token.
 */
public class LoginResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String userCode;
    private String userId;
    private String userName;
    private String loginSuccessToken;

    public String getUserCode() {
        return userCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginSuccessToken() {
        return loginSuccessToken;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
