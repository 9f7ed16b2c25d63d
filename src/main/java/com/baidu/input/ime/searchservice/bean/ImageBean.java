/*
 * Immutable description of an image: its width and height plus a display URL, a large-image URL
 * and a share URL. The constructor takes shareUrl before largeImageUrl, unlike the field order, so
 * callers must pass them in that sequence.
 */
package com.baidu.input.ime.searchservice.bean;

/**
 * 图片类型
 */

public class ImageBean {
    private final int width;
    private final int height;
    private final String url;
    private final String largeImageUrl;
    private final String shareUrl;

    public ImageBean(int width, int height, String url, String shareUrl, String largeImageUrl) {
        this.width = width;
        this.height = height;
        this.url = url;
        this.shareUrl = shareUrl;
        this.largeImageUrl = largeImageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
