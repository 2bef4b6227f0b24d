/*
 * Read-only record of one parcel for the detail screens. It covers the recipient and sender
 * addresses, lanshou details, collector contact, predicted and real weight and size with separate
 * unit fields, declared value, shipping method, the payment breakdown, the delivery window, codes,
 * tracking status and abnormal state. Every field is a string with a getter and no setter, so the
 * app never changes a record after it is built, and every number must be parsed before use.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * Full parcel record shown on the detail screens; packageStatus "0" awaits payment, "20" is paid.
 */
public class PackageDetail implements Serializable {
    private String recipientName;
    private String recipientPhone;
    /**
     * Each address is split into a line, city, state, country name and post code, so the caller
     * must join them into a full address.
     */
    private String recipientAddress1;
    private String recipientCity;
    private String recipientState;
    private String recipientCountryName;
    private String recipientPostCode;
    private String senderName;
    private String senderPhone;
    /**
     * The sender parts mirror the recipient parts field for field.
     */
    private String senderAddress1;
    private String senderCity;
    private String senderState;
    private String senderCountryName;
    private String senderPostCode;
    /**
     * The lanshou group has its own type, carrier, tracking number, time, contact and address,
     * separate from the main tracking number below.
     */
    private String lanshouType;
    private String lanshouCarrier;
    private String lanshouTrackingNumber;
    private String lanshouTime;
    private String lanshouName;
    private String lanshouPhone;
    private String lanshouState;
    private String lanshouCity;
    private String lanshouAddress1;
    private String collectorName;
    private String collectorPhone;
    /**
     * Value and unit are separate strings. A weight of "2.5" with unit "kg" must be combined for
     * display and parsed before comparing.
     */
    private String predictionWeight;
    private String predictionWeightUnit;
    /**
     * All three dimensions share the single predictionSizeUnit field.
     */
    private String predictionSizeLength;
    private String predictionSizeWidth;
    private String predictionSizeHeight;
    private String predictionSizeUnit;
    /**
     * The real weight has its own unit field, which can differ from the predicted unit, so convert
     * before comparing the two weights.
     */
    private String realWeight;
    private String realWeightUnit;
    private String declarationTotalPrice;
    private String shippingMethodName;
    /**
     * Payment amounts are text. For example, totalPayAmount "50.00" and actualTotalPayAmount
     * "45.00" must be parsed to get a difference of 5.00.
     */
    private String totalPayAmount;
    private String actualTotalPayAmount;
    private String predictionFreight;
    private String premiumsCost;
    private String lanshouCost;
    /**
     * A text amount like the other money fields, so parse it before any comparison.
     */
    private String freightBalance;
    /**
     * The delivery window is two separate text bounds.
     */
    private String preDeliverTimeMin;
    private String preDeliverTimeMax;
    private String sendCode;
    private String packageCode;
    private String trackingNumber;
    /**
     * The display status text is a separate field from packageStatus.
     */
    private String trackDisplayStatus;
    /**
     * A string here but an int in Package, so compare with "20".equals(...) rather than
     * numerically; a null status simply fails the test.
     */
    private String packageStatus;
    private String abnormalReason;
    /**
     * A text flag with a separate reason string. Compare it with equals, since there is no boolean
     * form.
     */
    private String abnormalFlag;

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getRecipientAddress1() {
        return recipientAddress1;
    }

    public String getRecipientCity() {
        return recipientCity;
    }

    public String getRecipientState() {
        return recipientState;
    }

    public String getRecipientCountryName() {
        return recipientCountryName;
    }

    public String getRecipientPostCode() {
        return recipientPostCode;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getSenderAddress1() {
        return senderAddress1;
    }

    public String getSenderCity() {
        return senderCity;
    }

    public String getSenderState() {
        return senderState;
    }

    public String getSenderCountryName() {
        return senderCountryName;
    }

    public String getSenderPostCode() {
        return senderPostCode;
    }

    public String getLanshouType() {
        return lanshouType;
    }

    public String getLanshouCarrier() {
        return lanshouCarrier;
    }

    public String getLanshouTrackingNumber() {
        return lanshouTrackingNumber;
    }

    public String getLanshouTime() {
        return lanshouTime;
    }

    public String getLanshouName() {
        return lanshouName;
    }

    public String getLanshouPhone() {
        return lanshouPhone;
    }

    public String getLanshouState() {
        return lanshouState;
    }

    public String getLanshouCity() {
        return lanshouCity;
    }

    public String getLanshouAddress1() {
        return lanshouAddress1;
    }

    public String getCollectorName() {
        return collectorName;
    }

    public String getCollectorPhone() {
        return collectorPhone;
    }

    public String getPredictionWeight() {
        return predictionWeight;
    }

    public String getPredictionWeightUnit() {
        return predictionWeightUnit;
    }

    public String getPredictionSizeLength() {
        return predictionSizeLength;
    }

    public String getPredictionSizeWidth() {
        return predictionSizeWidth;
    }

    public String getPredictionSizeHeight() {
        return predictionSizeHeight;
    }

    public String getPredictionSizeUnit() {
        return predictionSizeUnit;
    }

    public String getRealWeight() {
        return realWeight;
    }

    public String getRealWeightUnit() {
        return realWeightUnit;
    }

    public String getDeclarationTotalPrice() {
        return declarationTotalPrice;
    }

    public String getShippingMethodName() {
        return shippingMethodName;
    }

    public String getTotalPayAmount() {
        return totalPayAmount;
    }

    public String getActualTotalPayAmount() {
        return actualTotalPayAmount;
    }

    public String getPredictionFreight() {
        return predictionFreight;
    }

    public String getPremiumsCost() {
        return premiumsCost;
    }

    public String getLanshouCost() {
        return lanshouCost;
    }

    public String getFreightBalance() {
        return freightBalance;
    }

    public String getPreDeliverTimeMin() {
        return preDeliverTimeMin;
    }

    public String getPreDeliverTimeMax() {
        return preDeliverTimeMax;
    }

    public String getSendCode() {
        return sendCode;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getTrackDisplayStatus() {
        return trackDisplayStatus;
    }

    public String getPackageStatus() {
        return packageStatus;
    }

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public String getAbnormalFlag() {
        return abnormalFlag;
    }
}
