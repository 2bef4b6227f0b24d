/*
 * Carries three pictures as strings together with a name for each: base64IdCardEmblem pairs with
 * idCardEmblemName, base64IdCardHead with idCardHeadName, and base64IdCardHeadHold with
 * idCardHeadHoldName. The getters and setters only store and return values, with no encoding, size
 * check or null check. It is Serializable, so an instance can go through Java serialization whole.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

public class UploadPicture implements Serializable {

    /**
     * base64IdCardEmblem : 国徽面
     * base64IdCardHead : 头像面
     * base64IdCardHeadHold : 手持照
     * idCardEmblemName : 国徽面名称
     * idCardHeadHoldName : 手持照名称
     * idCardHeadName : 头像面名称
     */
    private String base64IdCardEmblem;
    /**
     * Picture strings can be large, and serializing the object writes all three in full.
     */
    private String base64IdCardHead;
    private String base64IdCardHeadHold;
    /**
     * A name and its picture are set separately, so nothing stops one from being present without
     * the other.
     */
    private String idCardEmblemName;
    private String idCardHeadHoldName;
    private String idCardHeadName;

    public String getBase64IdCardEmblem() {
        return base64IdCardEmblem;
    }

    public String getBase64IdCardHead() {
        return base64IdCardHead;
    }

    public String getBase64IdCardHeadHold() {
        return base64IdCardHeadHold;
    }

    public String getIdCardEmblemName() {
        return idCardEmblemName;
    }

    public String getIdCardHeadHoldName() {
        return idCardHeadHoldName;
    }

    public String getIdCardHeadName() {
        return idCardHeadName;
    }

    public void setBase64IdCardEmblem(String base64IdCardEmblem) {
        this.base64IdCardEmblem = base64IdCardEmblem;
    }

    public void setBase64IdCardHead(String base64IdCardHead) {
        this.base64IdCardHead = base64IdCardHead;
    }

    public void setBase64IdCardHeadHold(String base64IdCardHeadHold) {
        this.base64IdCardHeadHold = base64IdCardHeadHold;
    }

    public void setIdCardEmblemName(String idCardEmblemName) {
        this.idCardEmblemName = idCardEmblemName;
    }

    public void setIdCardHeadHoldName(String idCardHeadHoldName) {
        this.idCardHeadHoldName = idCardHeadHoldName;
    }

    public void setIdCardHeadName(String idCardHeadName) {
        this.idCardHeadName = idCardHeadName;
    }
}
