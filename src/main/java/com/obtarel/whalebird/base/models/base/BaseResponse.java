package com.obtarel.whalebird.base.models.base;

/**
 * Common part of every server answer: processStatus is "success" when the call worked and
 * equals AppConstants.sessionTimeoutStatus when the login has timed out; errorMsg tells what went
 * wrong.
 */
public class BaseResponse extends BaseModel {
    private static final long serialVersionUID = 3524735932401586357L;

    private String processStatus;
    private String errorMsg;

    public String getProcessStatus() {
        return processStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
