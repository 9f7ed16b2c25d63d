// Stand-in for the AR emotion rendering engine; it renders nothing.
package com.baidu.aremotion;

import android.content.Context;
import android.graphics.Bitmap;

// There is no AR engine: handles are 0, nothing is drawn or recorded, and each setter that
// takes a callback answers that nothing was set.
public class ARNative {

    private static ARQueue queue;

    public static void setQueue(ARQueue renderQueue) {
        queue = renderQueue;
    }

    public static int nativeGetVersion() {
        return 0;
    }

    public static long nativeAREmotionNew(Context context, String certPath, String resPath, boolean pureBackground) {
        return 0;
    }

    public static void nativeAREmotionFinalize(long id) {
    }

    public static long nativeTargetViewNew() {
        return 0;
    }

    public static void nativeTargetViewOnSizeChanged(long id, int width, int height) {
    }

    public static void nativeInitEGLContext(long id) {
    }

    public static void nativeSourceSetDisplay(long id, long targetId, int rotation, boolean mirror) {
    }

    public static void nativeSourceProceed(long id, boolean proceed) {
    }

    public static void nativeAREmotionSetBitmap(long id, Bitmap bitmap, int type) {
    }

    public static void nativeAREmotionSetFrameYUV(long id, int width, int height, byte[] data, int rotation, int dataType) {
    }

    public static void nativeSetQuaternion(long id, float x, float y, float z, float w) {
    }

    public static boolean nativeIsPackageCompatable(String zipPath) {
        return false;
    }

    public static boolean nativeNeedRotationSensor(long id) {
        return false;
    }

    public static void nativeSetDebugMode(long id, boolean debug) {
    }

    public static void nativeSetExposure(float value, long id) {
    }

    public static float nativeGetSmoothing(long id) {
        return 0;
    }

    public static void nativeSetSmoothing(float value, long id) {
    }

    public static float nativeGetWhitening(long id) {
        return 0;
    }

    public static void nativeSetWhitening(float value, long id) {
    }

    public static float nativeGetMorphing(long id) {
        return 0;
    }

    public static void nativeSetMorphing(float value, long id) {
    }

    public static void nativeSetFaceInfo(long id, long faceInfo) {
    }

    public static long nativeGetFakeFaceInfo(long id, String path) {
        return 0;
    }

    public static void nativeSetFakeFaceInfo(long id, String path) {
    }

    public static void nativeSetEmotionPath(String path, long id, SetPackageCallback callback) {
        if (callback != null) {
            callback.onSettingCallback();
        }
    }

    public static void nativeSetPackageForLiveImage(long id, String path, SetPackageCallback2 callback) {
        if (callback != null) {
            callback.onSettingCallback(path, false);
        }
    }

    public static void nativeSetLiveImage(long id, String path, Bitmap bitmap, long facePtr, long faceInfo,
                                          long maskHandle, int maskWidth, int maskHeight,
                                          SetLiveImageCallback callback) {
        if (callback != null) {
            callback.onLiveImageSetted(null, false);
        }
    }

    public static void nativeSetLiveImageWithTemplate(long id, String path, Bitmap bitmap, String template,
                                                      String previewId, SetLiveImageCallback callback) {
        if (callback != null) {
            callback.onLiveImageSetted(previewId, false);
        }
    }

    public static void nativeStartRecording(StartRecordCallback startCallback, RecordingCallback recordingCallback,
                                            StopRecordCallback stopCallback, int maxFps, long id, int width,
                                            int height, boolean ignoreDetection) {
        if (stopCallback != null) {
            stopCallback.onStop(false);
        }
    }

    public static void nativeStopRecording(long id) {
    }

    public static void nativeCancelRecording(long id) {
    }

    public static void setTriggerCallback(long id, ITriggerCallback callback) {
    }
}
