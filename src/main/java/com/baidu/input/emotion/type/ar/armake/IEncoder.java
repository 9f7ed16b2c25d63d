/*
 * Sets the contract for the recording encoders: start with a Config, feed bitmaps through
 * addFrame, then finish or cancel. An OnCompletionListener receives a status code from the
 * operations that take one. Further operations cover GIF output, watermarking, audio mixing and
 * composing videos. Config is an immutable set of values that only its nested Builder can create.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.graphics.Bitmap;

import java.io.File;

public interface IEncoder {
    void start(Config config);

    void addFrame(Bitmap frame);

    void finish(final OnCompletionListener listener);

    void finishGif(int targetWidth, int targetHeight, File outputFile, OnCompletionListener listener);

    void encodeVideo(final int frameRate, final int width, final int height, final File dir, final File targetFile,
            final OnCompletionListener listener);

    void mixAudio(final String sourcePath, final String source2, final OnCompletionListener listener);

    void addVideoWatermark(File source1, File source2, File dst, final OnCompletionListener listener);

    void addGifWatermark(File watermarkPath, File source, File dst, final OnCompletionListener listener);

    void composeVideo(final File source0, final File source1, final File source2, final boolean
            addTransition, final File dst, final boolean isImagePipParse, final OnCompletionListener listener);

    void cancel();

    void destroy();

    /**
     * Fields are final and package-private, so encoders in this package read them directly. The
     * private constructor leaves Builder as the only way to make a Config.
     */
    class Config {
        final int width;
        final int height;
        final String gifPath;
        final int frameRate;
        final String voicePath;
        final String watermarkPath;
        final boolean enabled;

        private Config(int width, int height, int frameRate, String voicePath, String gifPath, String watermarkPath,
                boolean enabled) {
            this.width = width;
            this.height = height;
            this.gifPath = gifPath;
            this.frameRate = frameRate;
            this.voicePath = voicePath;
            this.watermarkPath = watermarkPath;
            this.enabled = enabled;
        }

        public static class Builder {
            private String gifPath;
            private int frameRate;
            private int width;
            private int height;
            private String voicePath;
            private String watermarkPath;
            private boolean enabled;

            /**
             * Setters return the builder for chaining. Any value not set stays 0 or null, and
             * enabled stays false unless setEnabled(true) is called.
             */
            public Builder() {
                enabled = false;
            }

            public Builder setWidth(int width) {
                this.width = width;
                return this;
            }

            public Builder setHeight(int height) {
                this.height = height;
                return this;
            }

            public Builder setFrameRate(int rate) {
                this.frameRate = rate;
                return this;
            }

            public Builder setVoicePath(String voicePath) {
                this.voicePath = voicePath;
                return this;
            }

            public Builder setGifPath(String gifPath) {
                this.gifPath = gifPath;
                return this;
            }

            public Builder setWatermarkPath(String watermarkPath) {
                this.watermarkPath = watermarkPath;
                return this;
            }

            public Builder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            /**
             * Each build makes a new Config from the current values, so one builder can produce
             * several configs.
             */
            public Config build() {
                return new Config(width, height, frameRate, voicePath, gifPath, watermarkPath, enabled);
            }
        }
    }
}
