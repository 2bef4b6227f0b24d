/*
 * Banner data with an image, a target content link and a title. Only the image URL can be
 * replaced; the other two are read-only here.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

/**
 * A home page banner.
 */
public class Advertisement implements Serializable {
    private String imageUrl;
    private String contentUrl;
    private String adTitle;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
