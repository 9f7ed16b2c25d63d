package com.baidu.input;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

public class FfmpegJni {
    static {
        // Runs once, when the class is first initialised; a load failure throws
        // UnsatisfiedLinkError there. TextUtils.isEmpty treats null and "" alike, and both use the
        // default lookup.
        if (!TextUtils.isEmpty(FfmpegApi.getSoPath())) {
            File so = new File(FfmpegApi.getSoPath(), "libimeffmpeg.so");
            // If the folder lacks the file, the library is loaded by name instead.
            if (so.exists()) {
                // System.load needs a full file path, unlike loadLibrary, which takes the bare
                // name and adds "lib" and ".so".
                System.load(so.getAbsolutePath());
            } else {
                System.loadLibrary("imeffmpeg");
            }
        } else {
            System.loadLibrary("imeffmpeg");
        }
    }

    /**
     * ffmepg run
     *
     * @param argv 同linux下ffmpeg command
     */
    public static native int run(String[] argv);

    /**
     * 封装Mp4
     *
     * @param argv 同linux下ffmpeg command
     */
    public static native int mux(String[] argv);

    /**
     * 开始压缩
     *
     * @param outputFilePath           输出文件地址
     * @param inWidth                  图片宽
     * @param inHeight                 图片高
     * @param frameCount               输出帧数
     * @param repeatPlayCount          重复显示次数
     */
    public static native int encoderStart(String outputFilePath, int inWidth, int inHeight, int frameCount, int repeatPlayCount);

    /**
     * 添加帧
     *
     * @param bitmap 帧图
     */
    public static native int encoderAddFrame(Bitmap bitmap, int delayTime);

    /**
     * 结束压缩
     */
    public static native int encoderFinish();

    /**
     * 封装Mp4开始接口
     */
    public static native int muxingStart(String[] filePaths, int hasAudio, int audioRate,
                                         int videoDelayMs, int audioDelayMs);

    public static native int muxingAddFrame(int frameIndex, Bitmap bitmap);

    public static native int muxingFinish();
}
