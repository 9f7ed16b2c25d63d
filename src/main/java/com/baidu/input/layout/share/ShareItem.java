/*
 * Immutable description of one share target: package, activity, label, icon, a byte type code and
 * attached share info. Callers fill a Builder through chained setters and call build(), which
 * hands the builder to the constructor.
 */
package com.baidu.input.layout.share;

import android.graphics.drawable.Drawable;

public class ShareItem {
    private final String packageName;
    private final String activityName;
    private final String description;
    private final Drawable icon;
    private final byte type;
    private final ShareInfo shareInfo;

    /**
     * Reads the builder's fields only at this moment, so changing the builder afterwards leaves
     * this item unchanged.
     */
    public ShareItem(Builder builder) {
        this.packageName = builder.packageName;
        this.activityName = builder.activityName;
        this.description = builder.description;
        this.icon = builder.icon;
        this.type = builder.type;
        this.shareInfo = builder.shareInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public byte getType() {
        return type;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public static class Builder {
        private String packageName;
        private String activityName;
        private String description;
        private Drawable icon;
        private byte type;
        private ShareInfo shareInfo;

        /**
         * Only description and icon are required up front. Package, activity and share info stay
         * null, and type stays 0, unless their setters are called.
         */
        public Builder(String description, Drawable icon) {
            this.description = description;
            this.icon = icon;
        }

        public Builder setActivityName(String activityName) {
            this.activityName = activityName;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setType(byte type) {
            this.type = type;
            return this;
        }

        public Builder setShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        /**
         * 创建ShareItem对象
         */
        public ShareItem build() {
            // Each call creates a new item from the builder's current values, so one builder can
            // produce several items.
            return new ShareItem(this);
        }
    }
}
