/*
 * Holds one shipping option's quote as plain String properties, with a getter and setter for each,
 * so a list of these can describe several carriers with their predicted cost and delivery window.
 * No value is parsed or checked: numbers such as freight, arrival days and premium stay text, and
 * the setters store whatever they get, including null. The class implements Serializable, so whole
 * instances can be written and read with Java serialization.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

public class ShippingMethodPrice implements Serializable {

    /**
     * channelId : 0
     * shippingMethodId : 1777, 1778
     * carrierId : DW0001
     * shippingMethodCode : CMAMX-LIKEPOST
     * shippingMethodCnName : F/面单-邮政大包
     * shippingMethodEnName : China Post
     * predictionFreight : 37.0
     * predictionArriveDayMin : 31
     * predictionArriveDayMax : 36
     * premiumsCost : 5.0
     * status : 1
     * failReason :
     */

    private String channelId;
    private String shippingMethodId;
    private String carrierId;
    private String shippingMethodCode;
    private String shippingMethodCnName;
    private String shippingMethodEnName;
    /**
     * Kept as text, so a caller doing arithmetic must parse it and handle null or non-numeric
     * values itself.
     */
    private String predictionFreight;
    /**
     * Min and max are two independent strings, and nothing here keeps min at or below max, so a
     * range such as 31 to 36 holds only if the sender provides it that way.
     */
    private String predictionArriveDayMin;
    private String predictionArriveDayMax;
    private String premiumsCost;
    /**
     * imageUrl and introduceUrl are plain strings, and nothing checks that they hold a well-formed
     * link.
     */
    private String imageUrl;
    /**
     * status and failReason are stored apart, with no check that links one to the other.
     */
    private String status;
    private String failReason;
    private String introduceUrl;
    /**
     * This is a Boolean wrapper, so it starts as null rather than false. Unboxing getSelect()
     * straight into a boolean throws NullPointerException until setSelect has been called with a
     * non-null value.
     */
    private Boolean select;

    public String getChannelId() {
        return channelId;
    }

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getShippingMethodCode() {
        return shippingMethodCode;
    }

    public String getShippingMethodCnName() {
        return shippingMethodCnName;
    }

    public String getShippingMethodEnName() {
        return shippingMethodEnName;
    }

    public String getPredictionFreight() {
        return predictionFreight;
    }

    public String getPredictionArriveDayMin() {
        return predictionArriveDayMin;
    }

    public String getPredictionArriveDayMax() {
        return predictionArriveDayMax;
    }

    public String getPremiumsCost() {
        return premiumsCost;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public Boolean getSelect() {
        return select;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setShippingMethodId(String shippingMethodId) {
        this.shippingMethodId = shippingMethodId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setShippingMethodCode(String shippingMethodCode) {
        this.shippingMethodCode = shippingMethodCode;
    }

    public void setShippingMethodCnName(String shippingMethodCnName) {
        this.shippingMethodCnName = shippingMethodCnName;
    }

    public void setShippingMethodEnName(String shippingMethodEnName) {
        this.shippingMethodEnName = shippingMethodEnName;
    }

    public void setPredictionFreight(String predictionFreight) {
        this.predictionFreight = predictionFreight;
    }

    public void setPredictionArriveDayMin(String predictionArriveDayMin) {
        this.predictionArriveDayMin = predictionArriveDayMin;
    }

    public void setPredictionArriveDayMax(String predictionArriveDayMax) {
        this.predictionArriveDayMax = predictionArriveDayMax;
    }

    public void setPremiumsCost(String premiumsCost) {
        this.premiumsCost = premiumsCost;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setIntroduceUrl(String introduceUrl) {
        this.introduceUrl = introduceUrl;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }
}
