/*
 * Holds volume and weight limits as text: for each, a maximum amount, a maximum percent and a
 * pay-up flag. Nothing converts or validates these Strings, so a caller must parse the numbers and
 * compare the flags as text, and an unset field is null.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

public class Difference implements Serializable {
    private String volumeMaxAmount;
    private String volumeMaxPercent;
    private String volumePayUpFlag;
    /**
     * The percent field and its accessors are spelled weighMaxPercent, unlike weightMaxAmount, so
     * anything that matches by name must use that exact spelling.
     */
    private String weighMaxPercent;
    private String weightMaxAmount;
    private String weightPayUpFlag;

    public String getVolumeMaxAmount() {
        return this.volumeMaxAmount;
    }

    public String getVolumeMaxPercent() {
        return this.volumeMaxPercent;
    }

    public String getVolumePayUpFlag() {
        return this.volumePayUpFlag;
    }

    public String getWeighMaxPercent() {
        return this.weighMaxPercent;
    }

    public String getWeightMaxAmount() {
        return this.weightMaxAmount;
    }

    public String getWeightPayUpFlag() {
        return this.weightPayUpFlag;
    }

    public void setVolumeMaxAmount(String volumeMaxAmount) {
        this.volumeMaxAmount = volumeMaxAmount;
    }

    public void setVolumeMaxPercent(String volumeMaxPercent) {
        this.volumeMaxPercent = volumeMaxPercent;
    }

    public void setVolumePayUpFlag(String volumePayUpFlag) {
        this.volumePayUpFlag = volumePayUpFlag;
    }

    public void setWeighMaxPercent(String weighMaxPercent) {
        this.weighMaxPercent = weighMaxPercent;
    }

    public void setWeightMaxAmount(String weightMaxAmount) {
        this.weightMaxAmount = weightMaxAmount;
    }

    public void setWeightPayUpFlag(String weightPayUpFlag) {
        this.weightPayUpFlag = weightPayUpFlag;
    }
}
