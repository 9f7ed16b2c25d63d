/*
 * Stand-in for the face detection library behind com.baidu.input.aremotion.framework.FaceNative2.
 * No face model can be created (the handle is 0), so nothing is ever detected.
 */
#include <jni.h>

#define FN(name) Java_com_baidu_input_aremotion_framework_FaceNative2_##name

JNIEXPORT jint JNICALL FN(getVersion)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeFaceCreate)(JNIEnv *env, jclass cls, jstring modelPath, jobject context,
                                             jstring cert, jboolean encrypted)
{
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeFaceCreateFromAssets)(JNIEnv *env, jclass cls, jobject assets, jstring modelPath,
                                                       jobject context, jstring cert, jboolean encrypted)
{
    return 0;
}

JNIEXPORT void JNICALL FN(nativeFaceFinalize)(JNIEnv *env, jclass cls, jlong face)
{
}

JNIEXPORT void JNICALL FN(trackPixels)(JNIEnv *env, jclass cls, jlong face, jbyteArray data, jint width,
                                       jint height, jint format, jint rotation, jobject faces, jboolean skip)
{
}

JNIEXPORT void JNICALL FN(trackBitmapPixel)(JNIEnv *env, jclass cls, jlong face, jobject bitmap, jint width,
                                            jint height, jint format, jint rotation, jobject faces, jboolean skip)
{
}

JNIEXPORT jobject JNICALL FN(trackImageFull)(JNIEnv *env, jclass cls, jlong face, jbyteArray data, jint width,
                                             jint height, jint format, jint rotation, jboolean live)
{
    return NULL;
}

JNIEXPORT void JNICALL FN(setConfig)(JNIEnv *env, jclass cls, jlong face, jfloatArray cfg, jboolean enabled)
{
}

JNIEXPORT jbyteArray JNICALL FN(nativeFaceData)(JNIEnv *env, jclass cls)
{
    return NULL;
}

JNIEXPORT jobject JNICALL FN(natvieGetFaceAdjustInfo)(JNIEnv *env, jclass cls, jlong face, jint rotation)
{
    return NULL;
}

JNIEXPORT jlong JNICALL FN(natvieSetFaceAdjustInfo)(JNIEnv *env, jclass cls, jlong face, jobject info)
{
    return 0;
}

JNIEXPORT jobject JNICALL FN(natvieGetFaceAdjustInfoFromHandle)(JNIEnv *env, jclass cls, jlong handle)
{
    return NULL;
}

JNIEXPORT jobject JNICALL FN(nativeGetDefaultAdjustInfo)(JNIEnv *env, jclass cls, jlong face, jobject bitmap)
{
    return NULL;
}

JNIEXPORT jboolean JNICALL FN(trackCatDog)(JNIEnv *env, jclass cls, jlong face, jobject bitmap, jint width,
                                           jint height, jint format, jint rotation, jlong timestamp)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL FN(getSegmentPerfInfo)(JNIEnv *env, jclass cls, jlong face)
{
    return NULL;
}
