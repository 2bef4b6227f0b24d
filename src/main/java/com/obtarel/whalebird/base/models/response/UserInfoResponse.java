/*
 * Read-only view of a user's profile, location, avatar and balance, plus the Alipay auth info
 * string and the express company list, all carried by the same response type. A caller reads only
 * the fields its request fills, and the rest stay null.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import java.util.List;

/**
 * User profile and balance; the same class carries the Alipay auth info and the express company list.
 */
public class UserInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private String mobile;
    private String userStatus;
    /**
     * The balance is stored as text, so parse it before any arithmetic.
     */
    private String currentAmount;
    private String countryName;
    private String stateName;
    private String cityName;
    private String gender;
    private String headerImageUrl;
    private String userName;
    private String authInfo;
    /**
     * May be null when the response does not fill it, so check it before iterating.
     */
    private List<String> expressList;

    public String getMobile() {
        return mobile;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getGender() {
        return gender;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public List<String> getExpressList() {
        return expressList;
    }
}
