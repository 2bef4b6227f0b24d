/*
 * Serializable address record shared by recipient, sender and pickup entries. Every part is a
 * plain string, location is stored both as ids and as names at several levels, and the lanshou id
 * and cost travel on the same object. Nearly every field has both a setter and a getter, but
 * addressType is write-only, so the type set on an instance can be read back only by whatever
 * serializes it.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * A recipient (addressType "0"), sender ("1") or pickup ("2") address.
 */
public class Address implements Serializable {
    private String userAddressId;
    /**
     * Takes a code of "0", "1" or "2". It has no getter, so code holding an Address cannot read
     * the type back through this class.
     */
    private String addressType;
    private String name;
    private String phone;
    private String postCode;
    /**
     * The three country name forms are separate fields. Setting one does not update the others, so
     * callers must keep them consistent.
     */
    private String countryName;
    private String countryCnName;
    private String countryEnName;
    private String countryCode;
    /**
     * state, stateId and stateName are independent fields, as are city, cityId and cityName, so a
     * screen may fill any subset of them.
     */
    private String state;
    private String stateId;
    private String stateName;
    private String city;
    private String cityId;
    private String cityName;
    private String cityProperId;
    private String cityProperName;
    private String cityStreetId;
    private String cityStreetName;
    /**
     * Single free-text street line; there is no second address line field.
     */
    private String address1;
    private String lanshouAddressId;
    /**
     * The cost is text, not a number, so parse it before arithmetic.
     */
    private String lanshouCost;

    /**
     * There is no setter, so an address built in the app has a null id until one is supplied by
     * other means.
     */
    public String getUserAddressId() {
        return userAddressId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCnName() {
        return countryCnName;
    }

    public String getCountryEnName() {
        return countryEnName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getState() {
        return state;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityProperId() {
        return cityProperId;
    }

    public String getCityProperName() {
        return cityProperName;
    }

    public String getCityStreetId() {
        return cityStreetId;
    }

    public String getCityStreetName() {
        return cityStreetName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getLanshouAddressId() {
        return lanshouAddressId;
    }

    public String getLanshouCost() {
        return lanshouCost;
    }

    /**
     * Accepts any string; nothing checks that the value is one of the three known codes.
     */
    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryCnName(String countryCnName) {
        this.countryCnName = countryCnName;
    }

    public void setCountryEnName(String countryEnName) {
        this.countryEnName = countryEnName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityProperId(String cityProperId) {
        this.cityProperId = cityProperId;
    }

    public void setCityProperName(String cityProperName) {
        this.cityProperName = cityProperName;
    }

    public void setCityStreetId(String cityStreetId) {
        this.cityStreetId = cityStreetId;
    }

    public void setCityStreetName(String cityStreetName) {
        this.cityStreetName = cityStreetName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setLanshouAddressId(String lanshouAddressId) {
        this.lanshouAddressId = lanshouAddressId;
    }

    public void setLanshouCost(String lanshouCost) {
        this.lanshouCost = lanshouCost;
    }
}
