/*
 * JNI bindings for the native hand-detection and handwriting recognizer. The static block loads
 * skyHandwriting-jni when the class first initializes. If that load fails, the first use throws.
 * The presenter calls createFaceModelFromAssets and then loadTrackRecognizer before it marks the
 * model loaded. After that it feeds frames and calls recognizeWritingPath with collected
 * coordinates.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;
import android.content.res.AssetManager;

public class SkyHandWritingNative {

    public static native void createFaceModel(
            Context context,
            String modelPath,
            String licencePath);


    public static native void createFaceModelFromAssets(
            Context context,
            AssetManager manager,
            String modelPath,
            String licencePath);

    public static native void destroyFaceModel();

    public static native void loadTrackRecognizer(String lkwPath);

    public static native void unloadTrackRecognizer();

    public static native void inputImage(
            byte[] data, int camDataType, int w, int h, int rotType);

    public static native char recognizeWritingPath(char[] data, int size);

    public static native void handDetect();

    public static native HandInfo getHandResult();
    public static native String testNativeMethod();

    static {
        System.loadLibrary("skyHandwriting-jni");
    }
}
