/*
 * Holds one place record spanning several levels (country, state, city, city proper and city
 * street), each with its own id or code and its Chinese, English and short names. Every value is
 * an independent String with a plain getter and setter. No method fills one level from another or
 * checks that levels agree, so callers must keep them consistent. Two extra fields, firstWord and
 * isIndex, sit beside the place data and have no link to it in this code.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * 类名 Country
 */
public class Country implements Serializable{
    /**
     * City level: Chinese name, English name and id, plus cityShortName further down.
     */
    private String cityCnName;
    private String cityEnName;
    private String cityId;
    /**
     * City proper level, with its own id kept apart from cityId; the two ids are never compared
     * here.
     */
    private String cityProperId;
    private String cityProperCnName;//中文名称
    private String cityProperEnName;//英文名称
    private String cityProperShortName;//短名称
    private String cityShortName;//简称
    /**
     * Street level, with its own id and names; like the other levels it is filled on its own.
     */
    private String cityStreetCnName;
    private String cityStreetEnName;
    private String cityStreetId;
    private String cityStreetShortName;//短名称
    /**
     * Country and state levels. The codes sit beside stateId, and nothing here requires a code and
     * an id to be set together or to agree.
     */
    private String countryCnName;//国家中文名称
    private String countryCode;//国家编码
    private String countryEnName;//国家英文名称
    private String stateCnName;//行政中文名称
    private String stateCode;//行政编码
    private String stateEnName;
    private String stateId;
    private String stateShortName;
    /**
     * Set apart from stateCnName and the other names, and never derived from them here, so
     * changing a name leaves this value as it was.
     */
    private String firstWord;//行政头字符
    /**
     * Defaults to false for a new instance. The accessors are isIndex() and setIndex(boolean), so
     * tools that read bean properties see a property named index, while tools that read fields see
     * isIndex.
     */
    private boolean isIndex;


    public boolean isIndex() {
        return isIndex;
    }

    public void setIndex(boolean index) {
        isIndex = index;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public String getCityCnName() {
        return cityCnName;
    }

    public void setCityCnName(String cityCnName) {
        this.cityCnName = cityCnName;
    }

    public String getCityEnName() {
        return cityEnName;
    }

    public void setCityEnName(String cityEnName) {
        this.cityEnName = cityEnName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityProperId() {
        return cityProperId;
    }

    public void setCityProperId(String cityProperId) {
        this.cityProperId = cityProperId;
    }

    public String getCityProperCnName() {
        return cityProperCnName;
    }

    public void setCityProperCnName(String cityProperCnName) {
        this.cityProperCnName = cityProperCnName;
    }

    public String getCityProperEnName() {
        return cityProperEnName;
    }

    public void setCityProperEnName(String cityProperEnName) {
        this.cityProperEnName = cityProperEnName;
    }

    public String getCityProperShortName() {
        return cityProperShortName;
    }

    public void setCityProperShortName(String cityProperShortName) {
        this.cityProperShortName = cityProperShortName;
    }

    public String getCityShortName() {
        return cityShortName;
    }

    public void setCityShortName(String cityShortName) {
        this.cityShortName = cityShortName;
    }

    public String getCityStreetCnName() {
        return cityStreetCnName;
    }

    public void setCityStreetCnName(String cityStreetCnName) {
        this.cityStreetCnName = cityStreetCnName;
    }

    public String getCityStreetEnName() {
        return cityStreetEnName;
    }

    public void setCityStreetEnName(String cityStreetEnName) {
        this.cityStreetEnName = cityStreetEnName;
    }

    public String getCityStreetId() {
        return cityStreetId;
    }

    public void setCityStreetId(String cityStreetId) {
        this.cityStreetId = cityStreetId;
    }

    public String getCityStreetShortName() {
        return cityStreetShortName;
    }

    public void setCityStreetShortName(String cityStreetShortName) {
        this.cityStreetShortName = cityStreetShortName;
    }

    public String getCountryCnName() {
        return countryCnName;
    }

    public void setCountryCnName(String countryCnName) {
        this.countryCnName = countryCnName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryEnName() {
        return countryEnName;
    }

    public void setCountryEnName(String countryEnName) {
        this.countryEnName = countryEnName;
    }

    public String getStateCnName() {
        return stateCnName;
    }

    public void setStateCnName(String stateCnName) {
        this.stateCnName = stateCnName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateEnName() {
        return stateEnName;
    }

    public void setStateEnName(String stateEnName) {
        this.stateEnName = stateEnName;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateShortName() {
        return stateShortName;
    }

    public void setStateShortName(String stateShortName) {
        this.stateShortName = stateShortName;
    }
}
