/*
 * Carries a recording session's setup in message.obj: the record type plus either one output path
 * or the cache, GIF and watermark paths.
 */
package com.baidu.input.emotion.type.ar.armake;

public class InitData {
    public String filePath;
    public int recordType;

    public String cachePath;
    public String gifPath;
    public String watermarkPath;

    public InitData(String filePath, int recordType) {
        this.filePath = filePath;
        this.recordType = recordType;
    }

    /**
     * This constructor leaves filePath null.
     */
    public InitData(String cachePath, String gifPath, String watermarkPath, int recordType) {
        this.cachePath = cachePath;
        this.gifPath = gifPath;
        this.watermarkPath = watermarkPath;
        this.recordType = recordType;
    }
}
