package com.baidu.input.common.imageloader;

import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * How an image is shown: the images for loading and failure with their scale types, the scale
 * type of the loaded image, caching and its key, priority and extra request headers.
 */
public final class ImageOption {
    final int placeholder;
    final int error;
    final ImageView.ScaleType scaleType;
    final ImageView.ScaleType placeholderScaleType;
    final ImageView.ScaleType errorScaleType;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final Priority priority;
    final Map<String, String> headers;
    final String cacheKey;
    final boolean asGif;
    final boolean crossFade;
    final String fallbackPath;

    private ImageOption(Builder b) {
        placeholder = b.placeholder;
        error = b.error;
        scaleType = b.scaleType;
        placeholderScaleType = b.placeholderScaleType;
        errorScaleType = b.errorScaleType;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        priority = b.priority;
        headers = Collections.unmodifiableMap(new HashMap<>(b.headers));
        cacheKey = b.cacheKey;
        asGif = b.asGif;
        crossFade = b.crossFade;
        fallbackPath = b.fallbackPath;
    }

    public static ImageOption defaultOption() {
        return new Builder().cacheInMemory().cacheOnDisk().build();
    }

    public static final class Builder {
        private int placeholder;
        private int error;
        private ImageView.ScaleType scaleType;
        private ImageView.ScaleType placeholderScaleType;
        private ImageView.ScaleType errorScaleType;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private Priority priority = Priority.NORMAL;
        private final Map<String, String> headers = new HashMap<>();
        private String cacheKey;
        private boolean asGif;
        private boolean crossFade;
        private String fallbackPath;

        public Builder placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Builder setPlaceholder(int resId) {
            return placeholder(resId);
        }

        public Builder setLoadingImage(int resId) {
            return placeholder(resId);
        }

        public Builder setLoadingRes(int resId) {
            return placeholder(resId);
        }

        public Builder error(int resId) {
            error = resId;
            return this;
        }

        public Builder setErrorImage(int resId) {
            return error(resId);
        }

        public Builder setErrorRes(int resId) {
            return error(resId);
        }

        public Builder errorHolder(int resId) {
            return error(resId);
        }

        public Builder scaleType(ImageView.ScaleType type) {
            scaleType = type;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType type) {
            return scaleType(type);
        }

        public Builder placeholderScaleType(ImageView.ScaleType type) {
            placeholderScaleType = type;
            return this;
        }

        public Builder setLoadingScaleType(ImageView.ScaleType type) {
            return placeholderScaleType(type);
        }

        public Builder errorScaleType(ImageView.ScaleType type) {
            errorScaleType = type;
            return this;
        }

        public Builder setErrorScaleType(ImageView.ScaleType type) {
            return errorScaleType(type);
        }

        public Builder cacheInMemory() {
            cacheInMemory = true;
            return this;
        }

        public Builder cacheOnDisk() {
            cacheOnDisk = true;
            return this;
        }

        public Builder priority(Priority value) {
            priority = value;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Part of the cache key: the same address under another key (a newer version of the
         * image) is fetched and cached anew.
         */
        public Builder cacheKey(String key) {
            cacheKey = key;
            return this;
        }

        /**
         * Decodes the image as an animation (GIF) and plays it.
         */
        public Builder asGif() {
            asGif = true;
            return this;
        }

        /**
         * Fades from the image shown before to the loaded one.
         */
        public Builder crossFade() {
            crossFade = true;
            return this;
        }

        /**
         * A local image file shown when the image itself cannot be loaded, before the error image.
         */
        public Builder fallbackPath(String path) {
            fallbackPath = path;
            return this;
        }

        public ImageOption build() {
            return new ImageOption(this);
        }
    }
}
