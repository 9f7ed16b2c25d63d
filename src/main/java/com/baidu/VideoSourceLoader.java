package com.baidu;

/**
 * Turns a video URL into a local file path, from a cache or a download.
 */
public interface VideoSourceLoader {

    void loadVideo(String url, SourceCallback callback);

    interface SourceCallback {
        /**
         * Gets the local path, or null when the video could not be had.
         */
        void onLoaded(String path);
    }
}
