/*
 * Carries the data needed to switch to a preview of a finished AR recording. That data covers the
 * gif, png, mp4 and wav output paths, two width and height pairs, the record type, a cache path
 * and the MaterialRecordHelper used. All values are fixed in the constructor and exposed only
 * through getters. The cache path has no getter and appears only in toString.
 */
package com.baidu.input.emotion.type.ar.armake;

import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;

/**
 * 预览切换需要的数据
 *
 */

public class ARPreviewSwitchBean {

    private String gifPath;
    private String pngPath;
    private String mp4Path;
    private String wavPath;
    private int imageWidth;
    private int imageHeight;
    private int finalImageWidth;
    private int finalImageHeight;
    private int materialId;
    private int recordType;
    private MaterialRecordHelper materialRecordHelper;
    private String cachePath;

    public ARPreviewSwitchBean(int recordType, String cachePath, String gifPath, String pngPath,
                               String mp4Path, String wavPath,
                               int imageWidth, int imageHeight, int finalImageWidth,
                               int finalImageHeight, MaterialRecordHelper materialRecordHelper) {
        this.recordType = recordType;
        this.cachePath = cachePath;
        this.gifPath = gifPath;
        this.pngPath = pngPath;
        this.mp4Path = mp4Path;
        this.wavPath = wavPath;
        // The image size and the final size are stored as given, with no check that they are
        // positive or related to each other.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.finalImageWidth = finalImageWidth;
        this.finalImageHeight = finalImageHeight;
        this.materialRecordHelper = materialRecordHelper;
        // The primary material id is read from the helper once, at construction, so
        // materialRecordHelper must not be null. Later changes inside the helper do not change
        // getMaterialId().
        this.materialId = materialRecordHelper.getPrimaryMaterialId();
    }

    public int getRecordType() {
        return recordType;
    }

    public String getGifPath() {
        return gifPath;
    }

    public String getPngPath() {
        return pngPath;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public String getWavPath() {
        return wavPath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getFinalImageWidth() {
        return finalImageWidth;
    }

    public int getFinalImageHeight() {
        return finalImageHeight;
    }

    public int getMaterialId() {
        return materialId;
    }

    public MaterialRecordHelper getMaterialRecordHelper() {
        return materialRecordHelper;
    }

    @Override
    public String toString() {
        // Starts with Object's default class-and-hash text, then lists every field except the
        // helper itself, using m-prefixed labels.
        return super.toString() + ", ARPreviewSwitchBean[" +
                        "mCachePath: " + cachePath +
                        ", mGifPath: " + gifPath +
                        ", mMP4Path: " + mp4Path +
                        ", mPngPath: " + pngPath +
                        ", mWavPath: " + wavPath +
                        ", mFinalImageHeight: " + finalImageHeight +
                        ", mFinalImageWidth: " + finalImageWidth +
                        ", mImageHeight: " + imageHeight +
                        ", mImageWidth: " + imageWidth +
                        ", mMaterialId: " + materialId +
                        ", mRecordType: " + recordType +
                        "]";
    }

}
