/*
 * Describes one chat bubble as a mutable bean: the sender, the time, the text, image and voice
 * sources, the bubble type and the send state. Callers fill it through its setters and read it
 * back through its getters. Two of the fields, imageIconUrl and userVoiceUrl, have setters but no
 * getters, so they are read only by code that reads the fields directly.
 */
package com.obtarel.whalebird.db;

import java.io.Serializable;

/**
 * One chat bubble: type 0/1 received/sent text, 2/3 received/sent image, 5 package card; sendState 0 sending, 1 sent, 2 failed.
 */
public class ChatMessageBean implements Serializable {
    private String userId;
    private String userName;
    private String userHeadIcon;
    private String time;
    private String userContent;
    /**
     * Setter only; no getter returns this value.
     */
    private String imageIconUrl;
    private String imageUrl;
    /**
     * A local file path kept alongside imageUrl, so a sent image can be shown before or without
     * its remote copy.
     */
    private String imageLocal;
    private String userVoicePath;
    /**
     * Setter only; no getter returns this value.
     */
    private String userVoiceUrl;
    /**
     * A boxed Float, so it stays null until set, and callers unboxing it must check for null
     * first.
     */
    private Float userVoiceTime;
    private int type;
    /**
     * An int that starts at 0 in a new bean, which the class comment reads as sending until a
     * setter changes it.
     */
    private int sendState;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadIcon() {
        return userHeadIcon;
    }

    public String getTime() {
        return time;
    }

    public String getUserContent() {
        return userContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageLocal() {
        return imageLocal;
    }

    public String getUserVoicePath() {
        return userVoicePath;
    }

    public Float getUserVoiceTime() {
        return userVoiceTime;
    }

    public int getType() {
        return type;
    }

    public int getSendState() {
        return sendState;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserHeadIcon(String userHeadIcon) {
        this.userHeadIcon = userHeadIcon;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public void setImageIconUrl(String imageIconUrl) {
        this.imageIconUrl = imageIconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageLocal(String imageLocal) {
        this.imageLocal = imageLocal;
    }

    public void setUserVoicePath(String userVoicePath) {
        this.userVoicePath = userVoicePath;
    }

    public void setUserVoiceUrl(String userVoiceUrl) {
        this.userVoiceUrl = userVoiceUrl;
    }

    public void setUserVoiceTime(Float userVoiceTime) {
        this.userVoiceTime = userVoiceTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
}
