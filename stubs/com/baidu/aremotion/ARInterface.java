// Stand-in for the AR emotion rendering engine; it renders nothing.
package com.baidu.aremotion;

import android.graphics.Bitmap;

public interface ARInterface {

    void clearAREmotion();

    void setARPackagePath(String packagePath, SetPackageCallback callback);

    void setLiveImageRaw(Bitmap bitmap, int type, SetLiveImageCallback callback);

    void setLiveImageWithTemplate(String zipPath, SetLiveImageCallback callback);

    void setARPackageForLiveImage(String packagePath, SetPackageCallback2 callback);

    void setSmoothingFactor(float factor);

    void setWhiteningFactor(float factor);

    void setMorphingFactor(float factor);

    float getSmoothingFactor();

    float getWhiteningFactor();

    float getMorphingFactor();

    void setExposureCompensation(float ev);

    void startRecording(StartRecordCallback startRecordCallback, RecordingCallback recordingCallback,
                        StopRecordCallback stopCallback, int audioMode, int lengthLimit,
                        int numberLimit, boolean useVideoAudio);

    void stopRecording();

    void cancelRecording();

    void changeToCameraMode();

    void changeToBitmapMode();

    void changeToLiveImageMode();

    void setInputBitmap(Bitmap image);
}
