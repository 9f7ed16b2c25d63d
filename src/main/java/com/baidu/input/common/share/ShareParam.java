package com.baidu.input.common.share;

/**
 * What to share and where: the type (see ShareType), the platform (see SharePlatform) and the
 * contents. The setters return the parameter, so they chain.
 */
public class ShareParam {
    private int type;
    private int platform;
    private String title;
    private String description;
    private String text;
    private String image;
    private String thumbPath;
    private String videoPath;
    private String url;
    private String emojiPath;
    private String filePath;
    private String gifPath;

    public int getType() {
        return type;
    }

    public ShareParam setType(int type) {
        this.type = type;
        return this;
    }

    public ShareParam setShareType(int type) {
        return setType(type);
    }

    public int getPlatform() {
        return platform;
    }

    public ShareParam setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareParam setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ShareParam setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getText() {
        return text;
    }

    public ShareParam setText(String text) {
        this.text = text;
        return this;
    }

    public String getImage() {
        return image;
    }

    public ShareParam setImage(String image) {
        this.image = image;
        return this;
    }

    public ShareParam setImagePath(String imagePath) {
        return setImage(imagePath);
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public ShareParam setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public ShareParam setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareParam setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getEmojiPath() {
        return emojiPath;
    }

    public ShareParam setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public ShareParam setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getGifPath() {
        return gifPath;
    }

    public ShareParam setGifPath(String gifPath) {
        this.gifPath = gifPath;
        return this;
    }
}
