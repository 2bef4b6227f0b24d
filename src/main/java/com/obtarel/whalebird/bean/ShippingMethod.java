/*
 * Groups the values tied to a shipping method choice: sender and recipient address ids, parcel
 * size and weight, the method and channel ids, several cost figures, lanshou options and the
 * parcel's products. Gson maps it to and from JSON by the keys given in @SerializedName, and the
 * getters and setters read and write the same fields directly. All scalar values are Strings, so
 * numbers and flags arrive and leave as text.
 */
package com.obtarel.whalebird.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShippingMethod implements Serializable {
    /**
     * Each key equals its field name, so the JSON shape matches the Java names. The annotation
     * keeps a key fixed if a field is renamed, and a key missing from the input leaves its field
     * null.
     */
    @SerializedName("assignLanshouType")
    private String assignLanshouType;
    /**
     * attributeList and packageAttributes are separate lists of Strings, and no code here keeps
     * them in step.
     */
    @SerializedName("attributeList")
    private List<String> attributeList;
    @SerializedName("channelId")
    private String channelId;
    @SerializedName("declarationTotalPrice")
    private String declarationTotalPrice;
    /**
     * Height, length, width and weight are Strings with no units or checks. Gson reads a JSON
     * number into such a field as its text, so 1.5 becomes "1.5".
     */
    @SerializedName("height")
    private String height;
    /**
     * A flag kept as text, so callers test it by comparing strings rather than reading a boolean.
     */
    @SerializedName("insuranceFlag")
    private String insuranceFlag;
    /**
     * The lanshou fields (address id, cost, platform code, type, assignLanshouType and
     * ruleLanshouId1) are independent, and nothing here requires them to be set together.
     */
    @SerializedName("lanshouAddressId")
    private String lanshouAddressId;
    @SerializedName("lanshouCost")
    private String lanshouCost;
    @SerializedName("lanshouPlatformCode")
    private String lanshouPlatformCode;
    @SerializedName("lanshouType")
    private String lanshouType;
    @SerializedName("length")
    private String length;
    @SerializedName("packageAttributes")
    private List<String> packageAttributes;
    /**
     * Gson builds one PackageProducts per array element from the declared generic type. The getter
     * returns this same list, so a change made through it alters this object.
     */
    @SerializedName("packageProducts")
    private List<PackageProducts> packageProducts;
    /**
     * This value, lanshouCost, premiumsCost and declarationTotalPrice are never summed or checked
     * against each other in this class.
     */
    @SerializedName("predictionFreight")
    private String predictionFreight;
    @SerializedName("premiumsCost")
    private String premiumsCost;
    /**
     * Sender, recipient and lanshou addresses are held only as id Strings, not as address objects.
     */
    @SerializedName("recipientAddressId")
    private String recipientAddressId;
    /**
     * The JSON key keeps the trailing 1, so input must use exactly ruleLanshouId1.
     */
    @SerializedName("ruleLanshouId1")
    private String ruleLanshouId1;
    @SerializedName("senderAddressId")
    private String senderAddressId;
    @SerializedName("shippingMethodId")
    private String shippingMethodId;
    /**
     * userCode and userId are separate keys, and neither is filled from the other.
     */
    @SerializedName("userCode")
    private String userCode;
    @SerializedName("userId")
    private String userId;
    @SerializedName("weight")
    private String weight;
    @SerializedName("width")
    private String width;

    public String getAssignLanshouType() {
        return this.assignLanshouType;
    }

    public List<String> getAttributeList() {
        return this.attributeList;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getDeclarationTotalPrice() {
        return this.declarationTotalPrice;
    }

    public String getHeight() {
        return this.height;
    }

    public String getInsuranceFlag() {
        return this.insuranceFlag;
    }

    public String getLanshouAddressId() {
        return this.lanshouAddressId;
    }

    public String getLanshouCost() {
        return this.lanshouCost;
    }

    public String getLanshouPlatformCode() {
        return this.lanshouPlatformCode;
    }

    public String getLanshouType() {
        return this.lanshouType;
    }

    public String getLength() {
        return this.length;
    }

    public List<String> getPackageAttributes() {
        return this.packageAttributes;
    }

    public List<PackageProducts> getPackageProducts() {
        return this.packageProducts;
    }

    public String getPredictionFreight() {
        return this.predictionFreight;
    }

    public String getPremiumsCost() {
        return this.premiumsCost;
    }

    public String getRecipientAddressId() {
        return this.recipientAddressId;
    }

    public String getRuleLanshouId1() {
        return this.ruleLanshouId1;
    }

    public String getSenderAddressId() {
        return this.senderAddressId;
    }

    public String getShippingMethodId() {
        return this.shippingMethodId;
    }

    public String getUserCode() {
        return this.userCode;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getWeight() {
        return this.weight;
    }

    public String getWidth() {
        return this.width;
    }

    public void setAssignLanshouType(String assignLanshouType) {
        this.assignLanshouType = assignLanshouType;
    }

    public void setAttributeList(List<String> attributeList) {
        this.attributeList = attributeList;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeclarationTotalPrice(String declarationTotalPrice) {
        this.declarationTotalPrice = declarationTotalPrice;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setInsuranceFlag(String insuranceFlag) {
        this.insuranceFlag = insuranceFlag;
    }

    public void setLanshouAddressId(String lanshouAddressId) {
        this.lanshouAddressId = lanshouAddressId;
    }

    public void setLanshouCost(String lanshouCost) {
        this.lanshouCost = lanshouCost;
    }

    public void setLanshouPlatformCode(String lanshouPlatformCode) {
        this.lanshouPlatformCode = lanshouPlatformCode;
    }

    public void setLanshouType(String lanshouType) {
        this.lanshouType = lanshouType;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setPackageAttributes(List<String> packageAttributes) {
        this.packageAttributes = packageAttributes;
    }

    public void setPackageProducts(List<PackageProducts> packageProducts) {
        this.packageProducts = packageProducts;
    }

    public void setPredictionFreight(String predictionFreight) {
        this.predictionFreight = predictionFreight;
    }

    public void setPremiumsCost(String premiumsCost) {
        this.premiumsCost = premiumsCost;
    }

    public void setRecipientAddressId(String recipientAddressId) {
        this.recipientAddressId = recipientAddressId;
    }

    public void setRuleLanshouId1(String ruleLanshouId1) {
        this.ruleLanshouId1 = ruleLanshouId1;
    }

    public void setSenderAddressId(String senderAddressId) {
        this.senderAddressId = senderAddressId;
    }

    public void setShippingMethodId(String shippingMethodId) {
        this.shippingMethodId = shippingMethodId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
