package com.baidu.input.common.stats.uploader;

/**
 * Sends the collected stats file to the server.
 */
public interface StatsUploader {
    void upload(byte[] data, StatsUploadCallback callback);
}
