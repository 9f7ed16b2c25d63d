/*
 * The full contract for the AR recording screen. It adds to the top-bar and material-list
 * contracts the calls a presenter makes for the material panel, the exposure, morph and smoothing
 * bars, the live-photo gesture view and its anchor editing, and the encoding and face-detection
 * states. It also covers record-button and music-setting animations, dialogs, the countdown,
 * previews and action hints.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.graphics.Bitmap;
import android.net.Uri;

import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.liveimage.ARFaceAdjustInfo;
import com.baidu.input.emotion.type.ar.armake.liveimage.adjust.LiveImageAdjustView;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;

import java.io.FileNotFoundException;

public interface IRecordView extends IRecordTopView, BaseArMaterialContract.View {

    void showMaterialView();
    void hideMaterialView();
    void showMaterialIcon();
    void hideMaterialIcon ();

    void hideExposureBar ();
    void showExposureBar ();

    /**
     * The shield and restore calls are paired: material touches stay blocked until
     * restoreMaterialTouchEvent is called.
     */
    void shieldMaterialTouchEvent ();
    void restoreMaterialTouchEvent ();

    /**
     * Declares FileNotFoundException, so callers must handle a Uri that cannot be opened.
     */
    void updateGestureViewImage(Uri uri) throws FileNotFoundException;
    void showGestureView ();
    void hideGestureView ();
    void showGestureHintView ();

    void showTaiheLogo ();
    void dismissTaiheLogo ();

    void showEncodeWaitingView();
    void hideEncodeWaitingView();

    void showFaceDetectFailView();
    void hideFaceDetectFailView();

    void hideEffectView();
    void updateEffectView();

    void onInstalledSuccess(ARMaterial material);
    void restoreMorphBarProgress ();
    void restoreSmoothBarProgress ();

    /**
     * The listener passed here receives the results of the adjustment view shown for imgUrl.
     */
    void showLiveImageAdjustView (String imgUrl, LiveImageAdjustView.LiveImageAdjustListener listener);
    void dismissImageAdjustView ();
    void dismissEditView ();

    void showUnFocusRecordButton ();
    void hideUnFocusRecordButton ();

    void animShrinkRecordButtonReyclerView ();
    void animEnlargeRecordButtonRecyclerView ();
    void animRestoreRecordButtonRecyclerView ();
    void animMoveUpMusicSettingView ();
    void animRestoreMusicSettingView ();
    void setIvMusicSettingVisibility(int visibility);

    void showPictureSelect ();
    void showCameraErrorDialog();

    void showLivePhotoAnchorChangeView ();
    void hideLivePhotoAnchorChangeView ();
    void showLivePhotoAnchorChangeError();

    /**
     * Takes face data in raw image pixels, as used by the gesture view's markers.
     */
    void updateLiveImageProcessor (ARFaceAdjustInfo info);

    void showRecordCancelMsg ();
    void showRecordFailDialog ();

    void showInstallLoading ();
    void dismissInstallLoading ();

    /**
     * Returns a Bitmap built from the live-photo gesture view.
     */
    Bitmap updateLivePhotoGestureView ();

    void showARPreview(ARPreviewSwitchBean bean);

    /**
     * remainTime is a long supplied by the caller; hideTimeCountView removes the display.
     */
    void showTimeCountView(long remainTime);

    void hideTimeCountView();

    void showActionHint(String path);

    /**
     * Sets icon state for one material within the given category.
     */
    void switchIconState(ARMaterial material, ARMaterialCategroyList.ARMaterialCategroy category);
}
