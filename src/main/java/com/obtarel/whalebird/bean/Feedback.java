/*
 * Write-only feedback body holding the content, its type, the contact name and phone, and the
 * attached pictures. There are no getters, so the values are read only when the object is
 * serialized.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Feedback sent through AddFeedbackParams.
 */
public class Feedback implements Serializable {
    /**
     * Each entry holds one encoded image. The setter stores the list by reference, so later
     * changes by the caller show here.
     */
    private List<FeedbackPicture> feedbackPictures;
    private String feedbackContent;
    private String feedbackType;
    private String linkmanName;
    private String linkmanPhone;

    public void setFeedbackPictures(List<FeedbackPicture> feedbackPictures) {
        this.feedbackPictures = feedbackPictures;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setLinkmanName(String linkmanName) {
        this.linkmanName = linkmanName;
    }

    public void setLinkmanPhone(String linkmanPhone) {
        this.linkmanPhone = linkmanPhone;
    }
}
