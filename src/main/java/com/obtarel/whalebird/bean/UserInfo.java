/*
 * Carries profile changes as plain string fields, each filled through a setter before the object
 * is sent.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * Profile changes sent by updateUserInfo.
 */
public class UserInfo implements Serializable {
    private String userName;
    private String gender;
    private String stateName;
    private String cityName;
    /**
     * imageName and base64Image have setters but no getters, so only code that reads the fields
     * directly, such as a serializer, picks them up.
     */
    private String imageName;
    /**
     * Holds the picture as Base64 text, so it can travel inside a text body with the other fields.
     */
    private String base64Image;

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }
}
