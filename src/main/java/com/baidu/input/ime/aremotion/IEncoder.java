/*
 * Defines the contract for encoders that build animated output from frames, with the call order
 * listed below. Config carries width, height, frame rate, label and output path. It can only be
 * created through its Builder because the constructor is private.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.OnCompletionListener;

import android.graphics.Bitmap;

import java.io.File;

/**
 *
 *
 *1.start
 *2.addFrame(bitmap)
 *3.finish
 *4.destroy
 *
 *
 */
public interface IEncoder {
    void start(Config config);

    void finish(OnCompletionListener onCompletionListener);

    void encodeFiles(File h264, File appendGif, File mask, boolean removeFirstFrame,
                     File gifOutputFile, boolean mergeSubTitle, OnCompletionListener
                             onCompletionListener);

    void encodePaths(String bitmapPath, String outputPathWithoutExt, OnCompletionListener
            onCompletionListener);

    void cancel();

    void destroy();

    void addFrame(Bitmap bitmap);


    /**
     * Immutable once built. Its fields are package-private, so encoders in this package read them
     * directly.
     */
    class Config {
        final int width;
        final int height;
        final String outputPath;

        final int frameRate;
        final String label;

        private Config(int width, int height, int frameRate, String label, String outputPath) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
            this.frameRate = frameRate;
            this.label = label;
        }


        /**
         * Unset values keep Java defaults: 0 for the numbers and null for the strings. build does
         * no checking, so skipping setFrameRate passes 0 on.
         */
        public static class Builder {
            private int width;
            private int height;
            private int frameRate;
            private String outputPath;
            private String label;

            public Builder setWidth(int width) {
                this.width = width;
                return this;
            }

            public Builder setHeight(int height) {
                this.height = height;
                return this;
            }

            public Builder setFrameRate(int frameRate) {
                this.frameRate = frameRate;
                return this;
            }

            public Builder setLabel(String label) {
                this.label = label;
                return this;
            }

            public Builder setOutputPath(String outputPath) {
                this.outputPath = outputPath;
                return this;
            }

            public Config build() {
                return new Config(width, height, frameRate, label, outputPath);
            }
        }
    }


}
