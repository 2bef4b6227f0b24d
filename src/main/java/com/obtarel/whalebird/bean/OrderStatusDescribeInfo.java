package com.obtarel.whalebird.bean;

/**
 * One step of the package status bar (CustomRoundTrue): status "1" reached, "0" not yet.
 */
public class OrderStatusDescribeInfo {
    /**
     * Unlike the other beans this is not Serializable, so it cannot go into an Intent extra as
     * one. The status is text and is not checked here.
     */
    private String status;
    private String text;
    private String time;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
