/*
 * Write-only holder for one picture attached to feedback: its encoded content and its file type,
 * both plain strings set by the caller.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * A Base64 picture attached to feedback.
 */
public class FeedbackPicture implements Serializable {
    private String fileSource;
    private String fileType;

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
