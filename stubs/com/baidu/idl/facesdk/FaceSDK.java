// Stand-in for the face and barcode detection SDK; it detects nothing.
package com.baidu.idl.facesdk;

import android.content.Context;

// No face is ever found; the licence is never granted.
public class FaceSDK {

    public enum DetectMethodType {
        BOOST, CNN, NIR
    }

    public enum ImgType {
        ARGB
    }

    public static int initLicense(Context context, String id, String licenseName, boolean fromAssets) {
        return -1;
    }

    public static void setPerfLogFlag(int flag) {
    }

    public static void setValueLogFlag(int flag) {
    }

    public static void setModelLoad(int type, String modelPath) {
    }

    public static int initModel(Context context) {
        return -1;
    }

    public static int faceAttributeModelInit(Context context) {
        return -1;
    }

    public static FaceAttribute faceAttribute(int[] pixels, int height, int width, ImgType type, int[] landmarks) {
        return null;
    }
}
