/*
 * Presenter contract for the AR recording screen, extending the base material presenter. It covers
 * record-button presses and releases, timed start and stop of recording, photo capture, camera
 * switching, zoom and scale changes, and progress updates. It also covers the preview, the effect
 * panel, live-photo anchor editing, touch and enabled state, activity results, and the lifecycle
 * from init through pause, resume, close and destroy.
 */
package com.baidu.input.emotion.type.ar.armake.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;
import com.baidu.input.emotion.type.ar.armake.view.recordbutton.RecordButtonAdapter;

public interface IRecordPresenter extends BaseArMaterialContract.Presenter {

    void onRecordPressed();

    void onRecordReleased();

    void showRecordHint();

    void hideRecordHint();

    void showEffectPanel();

    void hideEffectPanel();

    void onPhotoClick();

    void switchCamera();

    void showPreview();

    void hidePreview();

    void changeLivePhotoAnchor();

    void cancelLivePhotoAnchor();

    void confirmLivePhotoAnchor();

    boolean canRecord();

    void onActivityResult(int requestCode, Intent data);

    void setRecordButtonAdapter(RecordButtonAdapter recordButtonAdapter);

    void close();

    void setTouchEnabled(boolean enabled);

    void destroy();

    void onZoomChanged(int mode, float scale);

    void onProgressUpdate(int duration, float progress);

    void init();

    void onScaleChanged(int arMakeType, float scale);

    boolean isTypeSupported(int type);

    void stopRecord(int duration);

    void stopCameraRecording(int type);

    void setEnabledState(boolean enabled, boolean pressed);

    void pause();

    void resume();

    void setInputBitmap(Bitmap bitmap);

    void startRecord(int duration);

    boolean onTouchEvent(MotionEvent event);

    void updateEffectView();
}
