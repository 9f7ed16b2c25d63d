/*
 * Wraps a native face tracker held as a single process-wide handle. A create call stores the
 * handle in facePtr, and the tracking, config and face-adjust calls pass it to the native side.
 * bdNativeFaceFinalize releases the handle and resets it to zero; several wrappers treat zero as
 * no tracker and do nothing or return an empty result. Every wrapper except the plain pointer
 * getter and setter holds the class lock, so their native calls are serialized across threads. The
 * static block loads the native libraries before any of this can run.
 */
package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.input.aremotion.framework.face.FaceAdjustInfo;
import com.baidu.input.aremotion.framework.face.FaceMask;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.network.ConfigBean;

import java.io.File;

public class FaceNative2 {
    private static String cert;

    static {
        // Loads both libraries by absolute path only when the configured folder holds both, with
        // libface_detector.so loaded ahead of libface-jni.so. Otherwise, including when no folder
        // is set, face-jni is loaded from the app's default library path.
        if (!TextUtils.isEmpty(ARApi.getSoPath())) {
            File barafeSo = new File(ARApi.getSoPath(), "libface_detector.so");
            File faceJniSo = new File(ARApi.getSoPath(), "libface-jni.so");
            if (barafeSo.exists() && faceJniSo.exists()) {
                System.load(barafeSo.getAbsolutePath());
                System.load(faceJniSo.getAbsolutePath());
            } else {
                System.loadLibrary("face-jni");
            }
        } else {
            System.loadLibrary("face-jni");
        }
    }

    /**
     * Native tracker handle; zero means none has been created yet or it was finalized.
     */
    private static long facePtr = 0;
    /**
     * Handle returned by the last bdNativeSetFaceAdjustInfo call, read back through
     * getLiveFaceInfo.
     */
    private static long liveImageFaceInfoPtr = 0;
    /**
     * Starts true and is set and read under the class lock through bdFaceNewSource and
     * bdGetFaceNew.
     */
    private static volatile boolean isNewSource = true;
    /**
     * A single mask object shared with every getFaceMask caller; bdNativeSetFaceAdjustInfo
     * overwrites its fields in place.
     */
    private static FaceMask faceMask = new FaceMask();

    /**
     * Unlike the other wrappers this takes no lock; both create methods call it while already
     * holding the class lock.
     */
    public static void bdSetFacePtr(long fptr) {
        facePtr = fptr;
    }

    public static long bdGetFacePtr() {
        return facePtr;
    }

    /**
     * Passes the config's array form and its enabled flag, and is skipped while no tracker exists.
     */
    public static void bdSetConfig(ConfigBean config) {
        synchronized (FaceNative2.class) {
            if (facePtr != 0) {
                setConfig(facePtr, config.toArray(), config.enabled);
            }
        }
    }

    /**
     * Writes results into the caller's Faces; when no tracker exists, ret is left untouched.
     */
    public static void bdTrackPixels(byte[] rotated_data, int width, int height, int pixel_format, int rotate_degree, Faces ret, boolean skip) {
        synchronized (FaceNative2.class) {
            if (facePtr != 0) {
                trackPixels(facePtr, rotated_data, width, height, pixel_format, rotate_degree, ret, skip);
            }
        }
    }

    public static void bdTrackBitmapPixel(Bitmap bitmap, int width, int height, int pixel_format, int rotate_degree, Faces ret, boolean skip){
        synchronized (FaceNative2.class){
            if(facePtr != 0){
                trackBitmapPixel(facePtr, bitmap, width, height, pixel_format, rotate_degree, ret, skip);
            }
        }
    }

    /**
     * Returns a fresh empty Faces when no tracker exists, otherwise the Faces built by the native
     * side.
     */
    public static Faces bdTrackLive2dPixel(byte[] data, int width, int height, int pixel_format, int rotate_degree, boolean isLive){
        synchronized (FaceNative2.class){
            if(facePtr == 0){
                return new Faces();
            }
            return trackImageFull(facePtr, data, width, height, pixel_format, rotate_degree, isLive);
        }
    }

    /**
     * Creates a tracker from a model file path and stores the returned handle as the shared one,
     * under the same lock the tracking calls take.
     */
    public static long bdFaceModelCreate(String face_detector_model_path, Context mContext, String cert, boolean isEncrypted) {
        synchronized (FaceNative2.class) {
            long fptr = FaceNative2.nativeFaceCreate(face_detector_model_path, mContext, cert, isEncrypted);
            bdSetFacePtr(fptr);
            return fptr;
        }
    }

    /**
     * Same as the path variant, but the model is read through the given AssetManager.
     */
    public static long bdFaceModelCreate(AssetManager assetManager, String face_detector_model_path, Context mContext, String cert, boolean isEncrypted) {
        synchronized (FaceNative2.class) {
            long fptr = FaceNative2.nativeFaceCreateFromAssets(assetManager, face_detector_model_path, mContext, cert, isEncrypted);
            bdSetFacePtr(fptr);
            return fptr;
        }
    }

    /**
     * Releases the current handle and zeroes facePtr, so later guarded calls are no-ops until a
     * create call runs again.
     */
    public static void bdNativeFaceFinalize() {
        synchronized (FaceNative2.class) {
            FaceNative2.nativeFaceFinalize(bdGetFacePtr());
            facePtr = 0;
        }
    }

    public static void bdFaceNewSource(boolean v) {
        synchronized (FaceNative2.class) {
            isNewSource = v;
        }
    }

    public static boolean bdGetFaceNew() {
        synchronized (FaceNative2.class) {
            return isNewSource;
        }
    }


    /**
     * Takes no handle argument; the lock only serializes it with the other native calls.
     */
    public static byte[] getBufferCopy() {
        synchronized (FaceNative2.class) {
            return nativeFaceData();
        }
    }

    public static FaceAdjustInfo bdNatvieGetFaceAdjustInfo(int rotation) {
        synchronized (FaceNative2.class) {
            return natvieGetFaceAdjustInfo(facePtr, rotation);
        }
    }

    /**
     * Keeps the returned native handle for getLiveFaceInfo and copies the mask handle and size
     * into the shared faceMask within one locked step, so other locked calls see both updates
     * together.
     */
    static void bdNativeSetFaceAdjustInfo(FaceAdjustInfo faceAdjustInfo) {
        synchronized (FaceNative2.class) {
            ARApi.log("[INFO] : natvieSetFaceAdjustInfo");
            liveImageFaceInfoPtr = natvieSetFaceAdjustInfo(facePtr, faceAdjustInfo);

            faceMask.maskHandle = faceAdjustInfo.maskHandle;
            faceMask.height = faceAdjustInfo.maskHeight;
            faceMask.width = faceAdjustInfo.maskWidth;
        }
    }

    static long getLiveFaceInfo() {
        synchronized (FaceNative2.class) {
            return liveImageFaceInfoPtr;
        }
    }

    /**
     * Returns the shared instance, not a copy, so fields read after the lock is released may
     * already reflect a later update.
     */
    public static FaceMask getFaceMask() {
        synchronized (FaceNative2.class) {

            return faceMask;
        }
    }

    static FaceAdjustInfo bdNativeGetDefaultAdjustInfo(Bitmap bitmap) {
        synchronized (FaceNative2.class) {
            ARApi.log("[INFO] : NativeGetDefaultAdjustInfo : " + bitmap.getWidth() + " x " + bitmap.getHeight());
            return nativeGetDefaultAdjustInfo(facePtr, bitmap);
        }
    }

    static boolean bdTrackCatDog(Bitmap inputBitmap, int width, int height, int rotate_degree, int pixel_format, long timestamp) {
        synchronized (FaceNative2.class) {
            return trackCatDog(facePtr, inputBitmap, width, height, rotate_degree, pixel_format, timestamp);
        }
    }

    /**
     * Returns an empty string rather than calling native code when no tracker exists.
     */
    static String bdGetSegmentPerfInfo() {
        synchronized (FaceNative2.class) {
            if (facePtr == 0) {
                return "";
            } else {
                return getSegmentPerfInfo(facePtr);
            }
        }
    }

    /**
     * native method declarations
     **/
    public static native int getVersion();

    public static native long nativeFaceCreate(String face_detector_model_path, Context mContext, String cert, boolean isEncrypted);

    public static native long nativeFaceCreateFromAssets(AssetManager assetManager, String face_detector_model_path, Context mContext, String cert, boolean isEncrypted);

    public static native void nativeFaceFinalize(long facePtr);

    public static native void trackPixels(long facePtr, byte[] rotated_data, int width,
                                          int height, int pixel_format, int rotate_degree, Faces ret, boolean skip);

    public static native void trackBitmapPixel(long facePtr, Bitmap bitmap, int width,
                                          int height, int pixel_format, int rotate_degree, Faces ret, boolean skip);

    public static native Faces trackImageFull(long facePtr, byte[] data, int width, int height, int pixel_format, int rotate_degree, boolean isLive);

    public static native void setConfig(long facePtr, float cfg[], boolean enabled);

    public static native byte[] nativeFaceData();

    public static native FaceAdjustInfo natvieGetFaceAdjustInfo(long facePtr, int rotation);

    public static native long natvieSetFaceAdjustInfo(long facePtr, FaceAdjustInfo faceAdjustInfo);

    public static native FaceAdjustInfo natvieGetFaceAdjustInfoFromHandle(long handle);

    public static native FaceAdjustInfo nativeGetDefaultAdjustInfo(long facePtr, Bitmap template);

    public static native boolean trackCatDog(long facePtr, Bitmap bitmap, int width, int height, int pixel_format, int rotate_degree, long timestamp);

    public static native String getSegmentPerfInfo(long facePtr);
}
