package com.baidu.input.emotion.data.db.greendao.gen;

/**
 * An AR emoji the user made or collected: its files, words and upload state.
 * Types: 257 still image, 258 video, 259 GIF.
 */
public class AREmojiInfo {

    public Long id;
    public String name;
    public String key;
    public String url;
    public String iconUrl;
    public String thumbPath;
    public String extractFrameGifUrl;
    public String shareIconUrl;
    public String shareText;
    public String materialConfigJson;
    public String extra;
    public int type;
    public int width;
    public int height;
    public long timeStamp;
    public boolean publish;
    public boolean submit;
    public int fight;
    public long serverId;
    public boolean isLocal;

    public AREmojiInfo() {
    }

    public AREmojiInfo(Long id, String name, String key, String url, String iconUrl, String thumbPath, String extractFrameGifUrl, String shareIconUrl, String shareText, String materialConfigJson, String extra, int type, int width, int height, long timeStamp, boolean publish, boolean submit, int fight, long serverId, boolean isLocal) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.url = url;
        this.iconUrl = iconUrl;
        this.thumbPath = thumbPath;
        this.extractFrameGifUrl = extractFrameGifUrl;
        this.shareIconUrl = shareIconUrl;
        this.shareText = shareText;
        this.materialConfigJson = materialConfigJson;
        this.extra = extra;
        this.type = type;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.publish = publish;
        this.submit = submit;
        this.fight = fight;
        this.serverId = serverId;
        this.isLocal = isLocal;
    }

    public boolean isVideo() {
        return type == 258;
    }

    public boolean isDynamic() {
        return type == 258 || type == 259;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public void setFight(int fight) {
        this.fight = fight;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public static class Builder {

        private final AREmojiInfo info = new AREmojiInfo();

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder setIcon(String iconUrl) {
            info.iconUrl = iconUrl;
            return this;
        }

        public Builder setKeyword(String key) {
            info.key = key;
            return this;
        }

        public Builder setText(String shareText) {
            info.shareText = shareText;
            return this;
        }

        public Builder setThumbPath(String thumbPath) {
            info.thumbPath = thumbPath;
            return this;
        }

        public Builder setGifPath(String extractFrameGifUrl) {
            info.extractFrameGifUrl = extractFrameGifUrl;
            return this;
        }

        public Builder setMaterialConfig(String materialConfigJson) {
            info.materialConfigJson = materialConfigJson;
            return this;
        }

        public Builder setExtra(String extra) {
            info.extra = extra;
            return this;
        }

        public Builder setType(int type) {
            info.type = type;
            return this;
        }

        public Builder setWidth(int width) {
            info.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            info.height = height;
            return this;
        }

        public Builder setTimeStamp(long timeStamp) {
            info.timeStamp = timeStamp;
            return this;
        }

        public Builder setSubmitted(boolean submit) {
            info.submit = submit;
            return this;
        }

        public Builder setLocal(boolean isLocal) {
            info.isLocal = isLocal;
            return this;
        }

        public Builder setFight(boolean fight) {
            info.fight = fight ? 1 : 0;
            return this;
        }

        public AREmojiInfo build() {
            return info;
        }
    }
}
