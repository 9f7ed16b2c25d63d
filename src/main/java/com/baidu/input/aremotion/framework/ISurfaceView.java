/*
 * Contract for the surface that detects faces and renders AR frames, with calls for packages, live
 * images, recording and face adjustment. On each frame FaceThread calls detectFaces, then
 * setInputFrame with the same copied input, then onRenderFrame only when getRenderType matches its
 * own render type.
 */
package com.baidu.input.aremotion.framework;

import android.graphics.Bitmap;

import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetLiveImageCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.SetPackageCallback2;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceAdjustCallback;
import com.baidu.input.aremotion.framework.face.InputData;

public interface ISurfaceView {
    void onRenderFrame();

    void setInputFrame(InputData inputData, Bitmap inputBitmap);

    void attachCamera(ARCamera camera);

    void detachCamera(ARCamera camera);

    void setARPackage(ARCamera arCamera, String path, SetPackageCallback callback);

    void setARPackageForLiveImage(ARCamera arCamera, String path, SetPackageCallback2 callback);

    void startRecording(ARCamera arCamera, StartRecordCallback startRecordCallback, RecordingCallback recordingCallback, StopRecordCallback stopRecordCallback, int totalFrames, int width, int height, boolean needAudio);

    void setLiveImageWithTemplate(String keyId, Bitmap srcBitmap, String categoryPath, String faceInfoPath, SetLiveImageCallback setLiveImageCallback, SetLiveImageCallback setCatDogCallback);

    /**
     * Receives the calling thread and its reusable Faces; the returned Faces is what FaceThread
     * passes to its callbacks.
     */
    Faces detectFaces(byte[] data, int width, int height, int pixelFmt, int rotationDegree, ARCamera arCamera, Bitmap inputBitmap, FaceThread faceThread, Faces faces);

    /**
     * Compared with FaceThread's render type to decide whether onRenderFrame runs, and passed to
     * each face callback.
     */
    RenderType getRenderType();

    void setLiveImageRaw(String keyId, Bitmap srcBitmap, SetLiveImageCallback setLiveImageCallback, SetLiveImageCallback setCatDogCallback);

    void setFakeFaceInfoForLiveImage(ARCamera arCamera, String fakeFaceInfo);

    void adjustFaceInfo(Bitmap srcBitmap, IFaceAdjustCallback faceAdjustCallback, int rotationDegree);

    void updateCamera(ARCamera camera);
}
