package com.baidu.input.layout.share;

import com.baidu.input.common.share.ShareParam;

/**
 * What one share sends, and the platform it goes to.
 */
public class ShareInfo {
    private String platform;
    private String title;
    private String description;
    private String url;
    private String image;
    private String imagePath;
    private String thumb;
    private String thumbPath;
    private String gifPath;
    private String videoUrl;
    private String videoPath;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformName(String platformName) {
        setPlatform(platformName);
    }

    /**
     * The platform key, matched against the installed packages.
     */
    public String getTargetKey() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getText() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLinkUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLocalImagePath() {
        return imagePath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setGif(String gifPath) {
        setGifPath(gifPath);
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public String getAnimationPath() {
        return gifPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public ShareParam toShareParam() {
        return new ShareParam()
                .setTitle(title)
                .setDescription(description)
                .setText(description)
                .setUrl(url)
                .setImage(image)
                .setImagePath(imagePath)
                .setThumbPath(thumbPath)
                .setEmojiPath(gifPath)
                .setVideoPath(videoPath);
    }
}
