/*
 * Acts as the presenter for the AR camera recording screen. It sits between an IRecordView, an
 * ARCamera, a LiveImageApi and a FullArMaterialPresenter, which handles material selection and
 * gets its own MaterialLoadThread. Camera and face callbacks arrive here and are turned into view
 * updates, often posted through a main-looper Handler. Recording goes through RecordHelper, whose
 * encode callbacks set the recording flag back to false. Live-photo anchoring runs in two steps:
 * showLivePhotoAnchor stores the pending material and requests face info, then confirm or cancel
 * completes or undoes it under the operationBusy guard. init must run before face and camera
 * callbacks arrive, and destroy unregisters them and releases the thread.
 */
package com.baidu.input.emotion.type.ar.armake.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.skyhandwriting.ICameraCallback;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.liveimage.ARFaceAdjustInfo;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApi;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApplyCallbak;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;
import com.baidu.input.emotion.type.ar.armake.materialtask.MaterialLoadThread;
import com.baidu.input.emotion.type.ar.armake.view.IRecordView;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.MaterialAdapter;
import com.baidu.input.emotion.type.ar.armake.view.material.full.FullArMaterialPresenter;
import com.baidu.input.emotion.type.ar.armake.view.recordbutton.RecordButtonAdapter;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.ArrayList;

/**
 * Full and Emotion record presenter.
 *
 */
public class RecordPresenter implements ICameraCallback,
        IFaceDetectorCallback,
        IRecordPresenter,
        RecordHelper.EncodeListener,
        BaseArMaterialContract.OnMaterialSelectedListener {
    private MaterialLoadThread materialLoadThread;
    /**
     * True when a face was seen on the last callback (or a live photo is
     * loaded); onFaceBack sets it true on the first frame with a face and false when the face goes
     * away.
     */
    private boolean faceSeen = false;
    /**
     * Set by resume so that the first face callback after resuming always updates the face-fail
     * view, even when faceSeen did not change.
     */
    private boolean faceDetectPending = false;
    /**
     * Written by showLivePhotoAnchor and setFaceAdjustInfo; no method here reads it.
     */
    private ARFaceAdjustInfo faceAdjustInfo;
    private Handler mainHandler;
    private FullArMaterialPresenter materialPresenter;
    private ARCamera arCamera;
    private IRecordView recordView;
    private RecordHelper recordHelper;
    /**
     * Set true by startRecord and false by each of the cancel, finish and fail callbacks; while
     * true, touches and preview hiding leave the panels alone.
     */
    private boolean recording;
    /**
     * True while the live camera feeds the preview and false once a picked picture is shown;
     * canRecord returns it and setTouchEnabled overwrites it, so both share this one flag.
     */
    private boolean cameraMode = true;
    private LiveImageApi liveImageApi;
    /**
     * Material waiting for the anchor step; null means the anchor of the material already applied
     * is being changed.
     */
    private ARMaterial livePhotoMaterial = null;
    /**
     * Despite its name, true means no anchor operation is running: cancel and confirm run only
     * when it is true and clear it for their duration.
     */
    private boolean operationBusy = true;
    private RecordButtonAdapter recordButtonAdapter;
    private String gesturePath;
    private Runnable hideExposureRunnable;
    private Runnable faceDetectFailRunnable;

    /**
     * Constructor.
     *
     * @param iRecordView        recordView
     * @param aCamera            ARMaterial Camera
     * @param mManager           material manager.
     * @param aApi               liveImage api
     */
    public RecordPresenter(IRecordView iRecordView, ARCamera aCamera, LiveImageApi aApi, ARMaterialManager mManager) {
        // The camera and the load thread are set up before the material presenter, because its
        // constructor takes both.
        recordView = iRecordView;
        arCamera = aCamera;
        liveImageApi = aApi;
        materialLoadThread = new MaterialLoadThread(arCamera);
        materialLoadThread.start();
        this.materialPresenter = new FullArMaterialPresenter(recordView, arCamera,
                materialLoadThread, mManager, this, liveImageApi);
        // Handler on the main looper, used to run view updates and timed hides from callbacks that
        // may come from other threads.
        mainHandler = new Handler(Looper.getMainLooper());
        hideExposureRunnable = () -> recordView.hideExposureBar();
        faceDetectFailRunnable = () -> {
            recordView.showFaceDetectFailView();
        };
        // This RecordHelper does capture and encoding and reports back through EncodeListener. It
        // is separate from the MaterialRecordHelper owned by materialPresenter.
        recordHelper = new RecordHelper(arCamera, this);
    }

    private boolean isRecording() {
        return recording;
    }
    @Override
    public void onRecordPressed() {
        recordView.showPictureSelect();
    }

    @Override
    public void updateEffectView() {
        recordView.updateEffectView();
    }

    @Override
    public void onRecordReleased() {
        // switch camera
        arCamera.switchCamera();
    }

    @Override
    public void close() {
        recordView.close();
    }

    @Override
    public void init() {
        // set camera callback
        arCamera.addFaceDetectorCallbackList(this);
        arCamera.setCameraCallback(this);
        // Hides the exposure bar 2 s after start-up unless showRecordHint removes this callback
        // first.
        mainHandler.postDelayed(hideExposureRunnable, 2000);
    }

    @Override
    public void resume() {
        if (arCamera != null) {
            arCamera.onResume();
        }
        materialPresenter.resume();
        // Makes the next onFaceBack refresh the face-fail view whatever faceSeen holds.
        faceDetectPending = true;

    }

    @Override
    public void pause() {
        if (arCamera != null) {
            arCamera.onPause();
        }

    }

    @Override
    public void destroy() {
        if (arCamera != null) {
            // Segment info is read before the camera is destroyed. Callbacks are removed before
            // destory so no late face or camera event reaches this presenter.
            reportSegmentPerfInfo();
            arCamera.removeFaceDetectorCallback(this);
            arCamera.removeCameraCallback(this);
            arCamera.destory();
            reportFaceDetectCost();
            reportRenderCost();
        }
        materialPresenter.destroy();
        materialLoadThread.release();
        // Drops every pending hide-exposure and face-fail runnable so none runs after teardown.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public ArrayList<Integer> getSelectedPositions() {
        // Returns null when there is no material presenter, so callers must handle null.
        return materialPresenter != null ? materialPresenter.getSelectedPositions() : null;
    }

    private void reportSegmentPerfInfo() {
        String temp = arCamera.getSegmentPerfInfo();
        // Reports only when the camera returns a non-empty string.
        if (!TextUtils.isEmpty(temp)) {
            ErrorAnalyzer.report(1808, temp);
        }
    }

    @Override
    public void setInputBitmap(Bitmap bitmap) {
        // set pick photo.
        arCamera.setInputBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // A URI switches the preview to the picked bitmap and turns cameraMode off. Any other
        // result, including an exception, restores camera mode and the select-picture icon.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // A null data intent throws here, and the catch below turns that into the
                // camera-mode fallback.
                Uri uri = data.getData();
                if (uri != null) {
                    cameraMode = false;
                    recordView.updateActionIconBack();
                    recordView.showGestureView();
                    recordView.updateGestureViewImage(uri);
                    arCamera.changeToBitmapMode(); // 切换至bitmap模式
                    IPreference preference = PreferenceManager.defaultPreference;
                    // The gesture hint is shown only once; the preference flag stays set after the
                    // first display.
                    if (!preference.getBoolean("aremotion_gesture_hint", false)) {
                        recordView.showGestureHintView();
                        preference.putBoolean("aremotion_gesture_hint", true);
                        preference.apply();
                    }
                } else {
                    cameraMode = true;
                    arCamera.changeToCameraMode(); // 切换至镜头模式
                    recordView.hideGestureView();
                    recordView.updateActionIconSelectPicture();
                }
            } catch (Exception e) {
                BDLog.logThrowable("jdoe", e);
                cameraMode = true;
                arCamera.changeToCameraMode(); // 切换至镜头模式
                recordView.hideGestureView();
                recordView.updateActionIconSelectPicture();
            }
        } else {
            if (Macro.DEBUG) {
                BDLog.i("jdoe", "pick picture fail");
            }
            cameraMode = true;
            arCamera.changeToCameraMode(); // 切换至镜头模式
            recordView.hideGestureView();
            recordView.updateActionIconSelectPicture();
        }
    }

    @Override
    public void onZoomChanged(int progress, float realProgress) {
        // Normalises the slider, e.g. progress 50 with realProgress 100 gives 0.5. Float division
        // by 0 gives Infinity or NaN, not an exception.
        arCamera.setExposureCompensation(progress / realProgress);
    }

    @Override
    public void onProgressUpdate(int progress, float realProgress) {
        // The parameter is reused for the normalised value, and that value is stored so the slider
        // can be restored later.
        realProgress = progress / realProgress;
        arCamera.setMorphingFactor(realProgress);
        PreferenceManager.defaultPreference.putFloat("aremotion_morph_progress", realProgress);
    }

    @Override
    public void onScaleChanged(int progress, float realProgress) {
        // Same normalisation as morphing, e.g. 30/100 = 0.3, saved under its own preference key.
        realProgress = progress / realProgress;
        arCamera.setSmoothingFactor(realProgress);
        PreferenceManager.defaultPreference.putFloat("aremotion_smooth_progress", realProgress);
    }

    @Override
    public void setRecordButtonAdapter(RecordButtonAdapter recordButtonAdapter) {
        this.recordButtonAdapter = recordButtonAdapter;
    }

    public RecordButtonAdapter getRecordButtonAdapter() {
        return recordButtonAdapter;
    }

    @Override
    public void showRecordHint() {
        // Keeps the exposure bar visible while the hint shows; hideRecordHint restarts the 2 s
        // hide.
        mainHandler.removeCallbacks(hideExposureRunnable);
    }

    @Override
    public void hideRecordHint() {
        mainHandler.postDelayed(hideExposureRunnable, 2000);
    }

    @Override
    public void showEffectPanel() {
        if(Macro.ACTION_LOG_ENABLED) {
            ActionLogger.getInstance().logAction(770);
        }
    }

    @Override
    public void hideEffectPanel() {
        if(Macro.ACTION_LOG_ENABLED) {
            ActionLogger.getInstance().logAction(772);
        }
    }

    @Override
    public void onPhotoClick() {
        if(Macro.ACTION_LOG_ENABLED) {
            ActionLogger.getInstance().logAction(768);
        }
        recordView.restoreMorphBarProgress();
        recordView.restoreSmoothBarProgress();
    }

    @Override
    public void switchCamera() {
        recordView.showMaterialView();
        recordView.animShrinkRecordButtonReyclerView();
        recordView.animMoveUpMusicSettingView();
        recordView.hideEffectView();
    }

    /**
     * Logs a key such as "full_gif_12,34", built from the media type and the preview material ids.
     */
    @Override
    public boolean isTypeSupported(int mediaType) {
        if (Macro.ACTION_LOG_ENABLED) {
            String key = "full";
            if (mediaType == 259) {
                key = key + "_gif";
            } else if (mediaType == 257) {
                key = key + "_image";
            } else if (mediaType == 258) {
                key = key + "_video";
            }
            key = key + "_" + TextUtils.join(",",
                    materialPresenter.getRecordHelper().getPreviewMaterialIds().toArray());
            StatisticsManager2.getInstance().recordString(50213, key);
        }
        boolean result = true;
        // Passes if the audio permission is granted now or the stored flag says it was granted
        // before.
        if (PermissionUtils.checkSelfPermission("android.permission.RECORD_AUDIO")
                || PreferenceManager.defaultPreference.getBoolean("has_ar_voice_permission", false)) {
            result = true;
        } else {
            // Without permission, a request is started, and only its callback stores the flag.
            // This call still returns false, so a grant takes effect on a later call.
            if (!PermissionUtils.hasRecordAudioPermission()) {
                PermissionUtils.requestRecordAudioPermission((grantResults, requestCode) -> {
                    if (PermissionUtils.allTrue(grantResults)) {
                        PreferenceManager.defaultPreference.putBoolean("has_ar_voice_permission", true).apply();
                    }
                });
            }
            result = false;
        }
        return result;
    }

    @Override
    public void startRecord(int type) {
        recordView.animEnlargeRecordButtonRecyclerView();
        recordView.hideUnFocusRecordButton();
        recordView.hideMaterialIcon();
        recordView.hideTopView();
        recordView.hideMaterialView();
        recordView.hideEffectView();
        recordView.animRestoreMusicSettingView();
        // Set before recordHelper starts, so touch and preview handlers already see a recording in
        // progress.
        recording = true;
        recordHelper.startRecord(type);
    }

    @Override
    public void stopRecord(int type) {
        recordView.animRestoreRecordButtonRecyclerView();
        recordView.showUnFocusRecordButton();
        recordView.showMaterialIcon();
        recordView.showTopView();
        recordHelper.stopRecord(type);
    }

    @Override
    public void stopCameraRecording(int type) {
        recordView.animRestoreRecordButtonRecyclerView();
        recordView.showUnFocusRecordButton();
        recordView.showTopView();
        recordView.showEncodeWaitingView();
        recordView.hideTimeCountView();
        recordHelper.stopCameraRecording(type);
    }

    @Override
    public void showPreview() {
        recordView.updateEffectIconNormal();
    }

    @Override
    public void hidePreview() {
        if (!isRecording()) {
            recordView.hideMaterialView();
            recordView.hideEffectView();
            recordView.animRestoreRecordButtonRecyclerView();
            recordView.animRestoreMusicSettingView();
        }
    }

    @Override
    public void setEnabledState(boolean autoFocus, boolean autoExposure) {
        if (!isRecording()) {
            if (!autoFocus && !autoExposure
                    && !materialPresenter.getRecordHelper().hasFirstMaterial()) {
                recordView.showExposureBar();
                mainHandler.postDelayed(hideExposureRunnable, 2000);
            }
        }
    }

    @Override
    public void showCountdownForMode(int type) {
        // Only type 258, the type logged as video, shows a countdown, starting at 10; every other
        // type hides it.
        if (type != 258) {
            recordView.hideTimeCountView();
        } else {
            recordView.showTimeCountView(10);
        }
    }

    @Override
    public void onRecordPreparing(int type) {

    }

    @Override
    public void onRecordPrepared(int type) {

    }

    @Override
    public void onRecordCanceled(int type) {
        recordView.hideTimeCountView();
        recordView.showRecordCancelMsg();
        recording = false;
    }

    @Override
    public void onRecordFinished(int type) {
        recordView.hideTimeCountView();
        if (Macro.ACTION_LOG_ENABLED) {
            String recordType = "";
            if (type == 259) {
                recordType = "gif";
            } else if (type == 257) {
                recordType = "png";
            } else if (type == 258) {
                recordType = "mp4";
            }
            // Builds a key such as "gif_default_capture" from type, camera choice and cameraMode;
            // an unknown type leaves the first part empty, e.g. "_custom_image".
            recordType = recordType + "_" + (arCamera.isDefaultCamera() ? "default" : "custom");
            recordType = recordType + "_" + (cameraMode ? "capture" : "image");
            StatisticsManager2.getInstance().recordString(50180, recordType);

            ARMaterial sourceMaterial = materialPresenter.getRecordHelper().getPrimaryMaterial();
            StatisticsManager2.getInstance().recordInt(50187,
                    sourceMaterial == null ? 0 : sourceMaterial.getId());
        }
        // The preview bean combines the encode result with the material selection held by the
        // material presenter's helper.
        ARPreviewSwitchBean info = recordHelper.createPreviewSwitchBean(type, materialPresenter.getRecordHelper());
        recordView.showARPreview(info);

        recordView.hideEncodeWaitingView();
        recordView.showMaterialIcon();
        recording = false;

    }

    @Override
    public void onRecordFailed(int type) {
        recordView.hideTimeCountView();
        recordView.showRecordFailDialog();
        recordView.hideEncodeWaitingView();
        recordView.showMaterialIcon();
        recording = false;
    }

    @Override
    public void onError(Throwable e) {
        // Posted to the main looper because camera errors may come from another thread;
        // e.getMessage() may be null.
        mainHandler.post(() -> {
            recordView.showCameraErrorDialog();
            ErrorAnalyzer.report(1793, e.getMessage());
        });
    }

    @Override
    public void onFaceBack(RenderType renderType, Faces faces) {
        // The local name shadows the recordHelper field; this is the material helper, not the
        // encoder.
        MaterialRecordHelper recordHelper = materialPresenter.getRecordHelper();
        // No usable face means: no faces object, zero faces, or normal rendering with faceHint
        // above 1.
        boolean noFace = faces == null || faces.count == 0 ||
                (renderType == RenderType.RENDER_TYPE_NORMAL && faces.faceHint > 1);
        // A loaded live photo counts as a face, so the fail view stays away in live-photo mode.
        if (!noFace || !recordHelper.isLivePhotoEmpty()) {
            // On the first frame with a face, or the first one after resume, any pending fail
            // runnable is cancelled and the fail view hidden. Later frames with a face do nothing.
            if (!faceSeen) {
                faceSeen = true;
                mainHandler.removeCallbacks(faceDetectFailRunnable);
                mainHandler.post(() -> recordView.hideFaceDetectFailView());
            } else if (faceDetectPending) {
                faceDetectPending = false;
                mainHandler.removeCallbacks(faceDetectFailRunnable);
                mainHandler.post(() -> recordView.hideFaceDetectFailView());
            }
        } else if (faceSeen) {
            faceSeen = false;
            mainHandler.postDelayed(faceDetectFailRunnable,1500);
        } else if (faceDetectPending) {
            faceDetectPending = false;
            mainHandler.postDelayed(faceDetectFailRunnable, 1500);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch while not recording closes the panels; the exposure bar appears only
                // when no material is applied.
                if (!isRecording()) {
                    recordView.hideMaterialView();
                    recordView.hideEffectView();
                    recordView.animRestoreRecordButtonRecyclerView();
                    recordView.animRestoreMusicSettingView();
                    if (!materialPresenter.getRecordHelper().hasFirstMaterial()) {
                        recordView.showExposureBar();
                        mainHandler.postDelayed(hideExposureRunnable, 2000);
                    }
                }
                break;
        }
        // Always returns false, so the touch is never consumed here.
        return false;
    }

    @Override
    public boolean canRecord() {
        return cameraMode;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        this.cameraMode = enabled;
    }

    @Override
    public void switchCategory(int preIdx, ARMaterialCategroyList.ARMaterialCategroy category) {
        materialPresenter.switchCategory(preIdx, category);
    }

    @Override
    public void setOnMaterialSelectListener(MaterialAdapter.OnMaterialSelectListener listener) {
        materialPresenter.setOnMaterialSelectListener(listener);

    }

    @Override
    public void setClickable(boolean clickable) {
        if (materialPresenter != null) {
            materialPresenter.setClickable(clickable);
        }
    }

    @Override
    public void selectMaterial(ARMaterial aMaterial, int ids, int curSelectTab) {
        materialPresenter.selectMaterial(aMaterial,  ids, curSelectTab);
    }

    @Override
    public void onTabSelected(int curSelectTab) {
        materialPresenter.onTabSelected(curSelectTab);
    }

    @Override
    public void applyConfig(MaterialConfig mConfig) {
        materialPresenter.applyConfig(mConfig);
    }

    @Override
    public void applyCategoryMaterial(int categoryId, int materialId) {
        materialPresenter.applyCategoryMaterial(categoryId, materialId);
    }

    @Override
    public void requestAddPhotoWindow(int requestCode, IPickImageCallBack pickImageCallBack) {
        materialPresenter.requestAddPhotoWindow(requestCode, pickImageCallBack);
    }

    @Override
    public void refreshCategory(int categoryId, ARMaterialCategroyList.ARMaterialCategroy category) {
        materialPresenter.refreshCategory(categoryId, category);
    }

    @Override
    public void enterLivePhotoMode(ARMaterial liveMaterial, ARMaterialCategroyList.ARMaterialCategroy category) {
        materialPresenter.enterLivePhotoMode(liveMaterial, category);
    }

    @Override
    public void loadCategories() {
        materialPresenter.loadCategories();
    }

    @Override
    public void changeLivePhotoAnchor() {
        // Null means re-anchoring the material already applied instead of a new live material.
        showLivePhotoAnchor(null);
    }

    @Override
    public void cancelLivePhotoAnchor() {
        if (operationBusy) {
            operationBusy = false;
            // Only a pending new live material is unapplied: the selection is cleared, its
            // installer released and the list reset to item 1.
            if (livePhotoMaterial != null) {
                materialPresenter.getRecordHelper().clear();
                recordView.dismissEditView();
                recordView.hideFaceDetectFailView();
                materialPresenter.releaseInstaller();
                recordView.setCurItem(1, null);
            }
            recordView.restoreMaterialTouchEvent();
            recordView.hideLivePhotoAnchorChangeView();
            recordView.hideGestureView();
            // Every cancel ends in camera mode with the anchor and gesture views hidden.
            arCamera.changeToCameraMode();
            operationBusy = true;
        }
    }

    @Override
    public void confirmLivePhotoAnchor() {
        if (operationBusy) {
            operationBusy = false;
            recordView.showInstallLoading();
            MaterialRecordHelper helper = materialPresenter.getRecordHelper();
            // When re-anchoring, a custom photo material (id -100) gets a callback that writes the
            // new face state, scaled bitmap and adjust info into it. Other materials get the
            // callback cleared.
            if (livePhotoMaterial == null) {
                ARMaterial material = helper.getFirstMaterial();
                // id -100 marks a custom photo material
                if (material != null && material.getId() == -100) {
                    CustomPhotoMaterial customMaterial = (CustomPhotoMaterial) helper.getFirstMaterial();
                    liveImageApi.setApplyCallback((state, bitmap, info) -> {
                        customMaterial.setFaceCharacter(state);
                        customMaterial.setScaledBitmap(bitmap);
                        customMaterial.saveFaceAdjustInfo(info);
                    });
                } else {
                    liveImageApi.setApplyCallback((LiveImageApplyCallbak) null);
                }
            }
            liveImageApi.prepareLiveImage();
            // The completion runs on the RxUtils executor, and operationBusy is reset only there,
            // so another confirm or cancel is ignored until setLiveImage reports back.
            liveImageApi.setLiveImage((path, success) -> RxUtils.getExecutor().execute(() -> {
                recordView.hideLivePhotoAnchorChangeView();
                if (livePhotoMaterial != null) {
                    ARMaterialCategroyList.ARMaterialCategroy category = helper.getCurrentCategory();
                    // A pending live material is applied through the material presenter and the
                    // view, then cleared so a later confirm re-anchors instead.
                    enterLivePhotoMode(livePhotoMaterial, category);
                    recordView.enterLivePhotoMode(livePhotoMaterial, category);
                    livePhotoMaterial = null;
                }
                for (ARMaterial selected : helper.getPreviewMaterials()) {
                    // Each preview material of type 2 is given its package directory for the new
                    // live image; the install callback is empty.
                    if (selected.getMaterialType() == 2) {
                        liveImageApi.setARPackageForLiveImage(ARMaterialManager.getPackageDir(selected),
                                (materialPath, installed) -> {});
                    }
                }
                recordView.dismissInstallLoading();
                operationBusy = true;
            }));
        }
    }

    private void reportRenderCost() {
        try {
            if (arCamera != null) {
                int cost = (int) arCamera.getRenderAvgCostTime();
                // Stores the average only when positive; the cast truncates, e.g. 16.7 becomes 16.
                // Any Throwable is ignored so teardown goes on.
                if (cost > 0) {
                    PreferenceManager.defaultPreference.putInt("ar_render_time_cost", cost);
                }
            }
        } catch (Throwable e) {
        }
    }

    private void reportFaceDetectCost() {
        try {
            if (arCamera != null) {
                int cost = (int) arCamera.getFaceDetectAvgCostTime();
                // Same rule as the render cost: positive truncated values only, errors ignored.
                if (cost > 0) {
                    PreferenceManager.defaultPreference.putInt("ar_face_time_cost", cost);
                }
            }
        } catch (Throwable e) {
        }
    }

    public void setGesturePath(String gesturePath) {
        this.gesturePath = gesturePath;
    }

    public void selectLivePhotoMaterial(ARMaterial liveMaterial) {
        showLivePhotoAnchor(liveMaterial);
    }

    /**
     * Stores the pending material first, so confirm and cancel later know whether this is a new
     * live material (non-null) or a re-anchor (null).
     */
    private void showLivePhotoAnchor(ARMaterial liveMaterial) {
        this.livePhotoMaterial = liveMaterial;
        try {
            recordView.showLivePhotoAnchorChangeView();
            // Anchoring needs a gesture path and a bitmap from the view. Without either, touch is
            // restored, an error shown and the anchor view closed.
            if (!TextUtils.isEmpty(gesturePath)) {
                Bitmap bitmap = recordView.updateLivePhotoGestureView();
                IPreference preference = PreferenceManager.defaultPreference;
                // Shares the once-only gesture hint preference with onActivityResult.
                if (!preference.getBoolean("aremotion_gesture_hint", false)) {
                    recordView.showGestureHintView();
                    preference.putBoolean("aremotion_gesture_hint", true);
                    preference.apply();
                }
                if (bitmap == null) {
                    recordView.restoreMaterialTouchEvent();
                    recordView.showLivePhotoAnchorChangeError();
                    recordView.hideLivePhotoAnchorChangeView();
                } else {
                    liveImageApi.setBitmap(bitmap);
                    // A null info is treated like a missing bitmap. Face states 0 and -1 update
                    // the processor, -2 fails back to camera mode, and other states do nothing.
                    liveImageApi.requestFaceAdjustInfo(aInfo -> {
                        if (aInfo == null) {
                            recordView.restoreMaterialTouchEvent();
                            recordView.showLivePhotoAnchorChangeError();
                            recordView.hideLivePhotoAnchorChangeView();
                        } else {
                            faceAdjustInfo = aInfo;
                            switch (aInfo.getFaceState()) {
                                case 0:
                                case -1:
                                    recordView.updateLiveImageProcessor(aInfo);
                                    break;
                                case -2:
                                    // The failure UI is posted to the main looper; the camera
                                    // switch that follows runs directly on the callback's thread.
                                    mainHandler.post(() -> {
                                        recordView.restoreMaterialTouchEvent();
                                        recordView.showFaceDetectFailView();
                                        recordView.dismissInstallLoading();
                                        recordView.hideLivePhotoAnchorChangeView();
                                        recordView.showLivePhotoAnchorChangeError();
                                    });
                                    arCamera.changeToCameraMode();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // Logged as soon as the face-info request is sent, before its result is known.
                    ActionLogger.getInstance().logAction(790);
                }
            } else {
                recordView.restoreMaterialTouchEvent();
                recordView.showLivePhotoAnchorChangeError();
                recordView.hideLivePhotoAnchorChangeView();
            }
        } catch (Exception ex) {
            BDLog.logThrowable("jdoe", ex);
            recordView.restoreMaterialTouchEvent();
            recordView.showLivePhotoAnchorChangeError();
            recordView.hideLivePhotoAnchorChangeView();
        }
    }

    public void setFaceAdjustInfo(ARFaceAdjustInfo faceAdjustInfo) {
        this.faceAdjustInfo = faceAdjustInfo;
    }

}
