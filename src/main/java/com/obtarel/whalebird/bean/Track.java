/*
 * Holds one tracking event as six String properties with getters and setters. Nothing is parsed or
 * validated, so the event time stays text.
 */
package com.obtarel.whalebird.bean;

public class Track {

    /**
     *	"showTrackTime": "2017-01-01 01:20:03",
     *	"content": "香港/海外出口中心 【香港海外出口中心】已收件",
     *	"address": "",
     *	"trackFrom": "who",
     *	"operater": "who",
     *	"node": ”在途“
     */

    private String showTrackTime;//轨迹时间
    /**
     * This is free text kept as given, with no length or format rule.
     */
    private String content;//状态描述,例如：您的包裹已从【江苏省苏州市】发往【天津快件处理中心】。
    private String address;
    private String trackFrom;
    private String operater;
    private String node;

    /**
     * Leaves every field null, for code that fills the object through the setters.
     */
    public Track() {
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getNode() {
        return node;
    }

    public String getOperater() {
        return operater;
    }

    public String getShowTrackTime() {
        return showTrackTime;
    }

    public String getTrackFrom() {
        return trackFrom;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setOperater(String operater) {
        this.operater = operater;
    }

    public void setShowTrackTime(String showTrackTime) {
        this.showTrackTime = showTrackTime;
    }

    public void setTrackFrom(String trackFrom) {
        this.trackFrom = trackFrom;
    }

    /**
     * Sets only the time and the description. address, trackFrom, operater and node stay null
     * until their setters are called.
     */
    public Track(String showTrackTime, String content) {
        this.showTrackTime = showTrackTime;
        this.content = content;
    }

}
