package com.baidu.input.emotion.type.ar.armake.panelview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ServiceLocator2;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.hwangjr.rxbus.RxBus;
import android.support.v4.view.ViewCompat;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.AREmotionView;
import com.baidu.input.aremotion.framework.ARUtils;
import com.baidu.input.aremotion.framework.IARView;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.skyhandwriting.ICameraCallback;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.CountDownImageView;
import com.baidu.input.emotion.type.ar.armake.CountDownView;
import com.baidu.input.emotion.type.ar.armake.EncodeCloseCallback;
import com.baidu.input.emotion.type.ar.armake.MediaTask;
import com.baidu.input.emotion.type.ar.armake.RecordEncoder;
import com.baidu.input.emotion.type.ar.armake.RecordImageView;
import com.baidu.input.emotion.type.ar.armake.TopRelativeLayout;
import com.baidu.input.emotion.type.ar.armake.callbacks.IGetBGMCallback;
import com.baidu.input.emotion.type.ar.armake.callbacks.IMusicTriggerCallback;
import com.baidu.input.emotion.type.ar.armake.callbacks.IPickImageCallBack;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.baidu.input.emotion.type.ar.armake.gestureview.views.TransparentGestureImageView;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageHelper;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageListener;
import com.baidu.input.emotion.type.ar.armake.manager.ARMusicManager;
import com.baidu.input.emotion.type.ar.armake.manager.MusicTriggerManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialType;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;
import com.baidu.input.emotion.type.ar.armake.materialtask.MaterialLoadThread;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.type.ar.armake.view.ARFullRecordActivity;
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.MaterialAdapter;
import com.baidu.input.emotion.type.ar.armake.view.material.type.ArMaterialViewContainer;
import com.baidu.input.emotion.type.ar.armake.view.recordbutton.RecordButtonAdapter;
import com.baidu.input.emotion.type.ar.armake.view.recordbutton.RecordButtonRecyclerView;
import com.baidu.input.emotion.type.ar.armake.view.recordbutton.ScaleLayoutManager;
import com.baidu.input.emotion.util.ARViewFactory;
import com.baidu.input.emotion.util.BitmapUtils;
import com.baidu.input.emotion.util.EmotionToastUtil;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.ime.ImePref;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.util.VersionUtils;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.widget.ShadowView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.viewmanager.container.AbsImeParentContainer;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.modular.definekeymap.IDefineKeymapViewLifeCycle;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements the camera, face-detector, countdown, encoder, image-picker, live-image and
 * material-adapter callback interfaces, so every one of those components reports back into this
 * single view. Callbacks that touch views either post to uiHandler or already run on the main
 * thread through it.
 */
public class ARMakeView extends RelativeLayout
    implements IARView,
    ICameraCallback,
    IFaceDetectorCallback,
    CountDownImageView.OnCountDownImageListener,
    CountDownView.OnCountDownListener,
    EncodeCloseCallback,
    IPickImageCallBack,
    LiveImageListener,
    IMakeViewConstants,
    MaterialAdapter.OnMaterialSelectListener,
    IDefineKeymapViewLifeCycle {
    /**
     * Static so it is configured once, in the static initializer below, and handed to ARApi.init
     * each time onCreate runs.
     */
    private static ARApi.Builder sBuilder;

    private ImageView pickImageView;
    private ImageView effectChangeView;
    private ImageView flipCameraView;
    private SeekBar exposureSeekBar;
    private RelativeLayout liveImageContainer;
    private ImageView topLiveImageView;
    private ImageView bottomLiveImageView;
    private PopupWindow loadingPopup;
    private PopupWindow pickImageHintPopup;
    private RelativeLayout faceErrorLayout;
    private RelativeLayout gestureHintLayout;
    private TextView countTimeView;
    private ARCamera arCamera;
    private RelativeLayout containerLayout;
    private LinearLayout topLayout;
    private AREmotionView emotionView;
    /**
     * Gates the delayed guide popup in setVisibility; initView clears it and the guide clears it
     * again after showing, so the guide appears at most once per set.
     */
    private boolean showVideoGuide;
    /**
     * True from the start callback or startRecording until message 2 or 5 is handled; while set,
     * material switching (action 222), canStart, the face-error overlay and effect-popup hiding
     * are all blocked.
     */
    private boolean isRecording;
    /**
     * Timestamp of the previously received audio frame; the difference to the next frame becomes
     * the duration passed to makeEncoder.addFrame, and finishEncode uses it for the last frame.
     */
    private long recordStartTime;
    /**
     * Marks that the next RecordingCallback delivery is the first one, which starts the encoder
     * instead of adding a frame.
     */
    private boolean isFirstFrame;
    /**
     * Holds the bytes of the most recent frame, one step behind the encoder: each new frame causes
     * the held bytes to be encoded, and finishEncode flushes the final one.
     */
    private byte[] audioData;
    private ImageOption.Builder imageOptionBuilder;
    /**
     * Forces onFaceBack to re-post the face show/hide message once even when detection has not
     * changed; set on attach and after each material is applied in message 4.
     */
    private boolean needRefresh;
    private PopupWindow effectPopup;
    private ObjectAnimator exposureAnimator;
    private ARMaterial currentMaterial;
    private MaterialLoadThread materialLoadThread;
    private RelativeLayout middleLayout;
    private PopupWindow bottomBoardPopup;
    private ARMaterialCategroyList.ARMaterialCategroy currentCategory;
    private ARMaterial livePhotoMaterial;
    private ARMaterialCategroyList.ARMaterialCategroy categoryInfo;
    private MediaTask mediaTask;
    /**
     * Set in startRecording and cleared when message 2 or 5 is handled; canStart refuses while it
     * is set and the recording was not cancelled.
     */
    private boolean recordStarted;
    /**
     * Set by onCancel and cleared when a new recording starts; stopRecordCallback skips
     * finishEncode for non-photo recordings while it is set.
     */
    private boolean recordCancelled;
    private boolean isDestroyed;
    private int parentWidth;
    private int cameraHeight;
    private int hintTextWidth;
    private String imagePath;
    private boolean jumpFullPending;
    private InputAlertDialog errorDialog;
    /**
     * Progress at the start of an exposure drag, compared on release so the action counter only
     * increases when the value really changed.
     */
    private int lastProgress;
    private ViewTreeObserver viewTreeObserver;
    private MusicTriggerManager musicTriggerManager;
    private LiveImageHelper liveImageHelper;
    private PopupWindow textPopup;
    private PopupWindow hintPopup;
    private TransparentGestureImageView gestureImageView;
    private ImageView taiheLogoView;
    private TopRelativeLayout pickImageLayout;
    private TopRelativeLayout effectChangeLayout;
    private TopRelativeLayout flipCameraLayout;
    private TopRelativeLayout musicLayout;
    private ImageView musicIconView;
    private TextView hintTextView;
    private RelativeLayout rightLayout;
    private TextView perfTextView;
    private RecordButtonRecyclerView recordRecyclerView;
    private RecordButtonAdapter recordAdapter;
    private CountDownImageView countDownImageView;
    private ARMakePopupView popupView;
    private RecordImageView recordImageView;
    private ImeTextView loadingTextView;
    private RelativeLayout loadingLayout;
    private RelativeLayout jumpFullLayout;
    private ImageView jumpFullView;
    private PopupWindow jumpFullHintPopup;
    private RecordEncoder recordEncoder;
    private ARMakeEncoder makeEncoder;
    private ARMaterial pendingMaterial;
    /**
     * Tracks the selected materials (primary, live-photo and layered ones) that the panel, the
     * statistics keys and the preview bean read.
     */
    private final MaterialRecordHelper materialRecordHelper = new MaterialRecordHelper();
    private boolean isMaterialLoaded = false;
    /**
     * May be null after a release; every use checks for null first.
     */
    private MediaPlayer bgmPlayer = new MediaPlayer();
    /**
     * Stays -1 until onRecordPrepare stores the chosen type 257, 258 or 259; the countdown,
     * encoder size and stop handling all branch on it.
     */
    private int recordType = -1;
    private int initialRecordType = 0;
    /**
     * Starts true so that the first face-less frame in onFaceBack counts as a transition and
     * schedules message 8.
     */
    private volatile boolean faceDetected = true;
    /**
     * Gate for canStart and onClick; onClick clears it for a photo, and the quick-recording data
     * callback, message 4, message 7 and material (un)selection set it again.
     */
    private boolean isMaterialReady = true;
    /**
     * Wall-clock start of a GIF or video recording, used by message 14 to compute the remaining
     * seconds; 0 for photos.
     */
    private long recordStartMillis = 0L;
    /**
     * False while the camera is recording; stopRecordingAndWait spins until stopRecordCallback
     * sets it back, and isEnable reports it to the countdown views.
     */
    private volatile boolean isRecordIdle = true;
    /**
     * Lets showPanel skip its very first show when the current material is LIVE2D.
     */
    private boolean isFirstPopupShow = true;
    /**
     * False while MaterialLoadThread applies a package; onDestory spins up to about one second
     * waiting for it to become true.
     */
    private volatile boolean isLoadDone = true;
    /**
     * Last second shown by message 14; the dot icon toggles only when the computed second differs
     * from it.
     */
    private long lastSecond = -1L;
    private boolean redPointToggle = true;
    private boolean hasPickedImage = false;

    /**
     * PopupWindows are placed at absolute offsets, so after every layout pass this listener moves
     * each visible popup back to the position derived from the current IME offsets and camera
     * size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (null != effectPopup && effectPopup.isShowing()) {
                // The effect popup spans the screen width just below this view, 118 scaled pixels
                // tall.
                effectPopup.update(0, getBottomBoardOffset(), Global.screenWidth,
                    (int) (118.0F * Global.getScale()));
            }
            if (null != bottomBoardPopup && bottomBoardPopup.isShowing()) {
                bottomBoardPopup.update(0, getBottomBoardOffset(), Global.screenWidth, getBottomBoardHeight());
            }
            if (null != hintPopup && hintPopup.isShowing()) {
                // Centers the hint text over emotionView and places it halfway down the camera
                // area; hintTextWidth comes from showMaterialHint.
                hintPopup
                    .update(emotionView.getLeft() + (emotionView.getWidth() - hintTextWidth) / 2,
                        ServiceLocator2.get(IARAdapter.class).getImeState()
                            + Global.imeOffsetY
                            + cameraHeight / 2,
                        hintPopup.getWidth(),
                        hintPopup.getHeight());
            }
            if (null != loadingPopup && loadingPopup.isShowing()) {
                // Keeps the loading popup as a 3:4 box centered horizontally; for example
                // cameraHeight 640 and screen width 1080 give width 480 and x = imeOffsetX + 300.
                loadingPopup.update(Global.imeOffsetX + (Global.screenWidth - 3 * cameraHeight / 4) / 2,
                    ServiceLocator2.get(IARAdapter.class).getImeState() + Global.imeOffsetY,
                    3 * cameraHeight / 4, cameraHeight);
            }
            // The image picker popup is positioned by the adapter, so only a reposition request is
            // passed on.
            if (null != textPopup && textPopup.isShowing()) {
                ServiceLocator2.get(IARAdapter.class)
                    .updateImagePicker();
            }
        }
    };

    /**
     * Called when the camera recording stops. Setting isRecordIdle releases the wait in
     * stopRecordingAndWait. Recordings that are neither cancelled nor failed are finished; photo
     * type 257 is finished in every case, because startQuickRecording's data callback stops the
     * camera itself after one frame.
     */
    private StopRecordCallback stopRecordCallback = new StopRecordCallback() {
        @Override
        public void onStop(boolean success) {
            isRecordIdle = true;
            ARApi.log("[record] stop record callback : iscancel = " + recordCancelled + " | issuccess = " + success);
            if (!recordCancelled && success) {
                finishEncode();
            } else if (recordType == 257) { // 拍照模式已经停止过了
                finishEncode();
            }
        }
    };

    /**
     * Runs on the main looper, so callers from any thread can hand UI work over by message code;
     * each case below documents one code and what it expects in msg.obj or msg.arg1.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {// 主线程
            switch (msg.what) {
                // Code 0 shows the loading popup; sent when a live-image template starts loading.
                case 0:
                    showLoadingPopup();
                    break;
                // Code 1 hides the loading popup.
                case 1:
                    hideLoadingPopup();
                    break;
                // Sent only by onEncodeClose, with msg.obj holding the Boolean success flag. On
                // success the result opens in the AR preview panel; on failure an error dialog is
                // shown and any camera recording still running is stopped. Both paths restore the
                // record strip and the flags.
                case 2: // 录制完成
                    hideRecordingUi();
                    if (bottomBoardPopup != null && bottomBoardPopup.isShowing()) {
                        bottomBoardPopup.dismiss();
                    }

                    if ((boolean) msg.obj) {
                        int previewType = recordType;
                        if (Macro.ACTION_LOG_ENABLED) {
                            String typeName = "";
                            // Builds the statistics label from the record type, camera and input
                            // source; for example type 258 on the default camera with no picked
                            // image gives "mp4_default_capture". Unknown types give an empty
                            // prefix.
                            if (previewType == 259) {
                                typeName = "gif";
                            } else if (previewType == 257) {
                                typeName = "png";
                            } else if (previewType == 258) {
                                typeName = "mp4";
                            }
                            String materialType = arCamera.isDefaultCamera() ? "default" : "custom";
                            String bitmapType = gestureImageView.getVisibility() == VISIBLE ? "image" : "capture";
                            StatisticsManager2.getInstance().recordString(50180, typeName + "_" + materialType + "_" + bitmapType);
                            StatisticsManager2.getInstance().recordInt(50187,
                                currentMaterial == null ? 0 : currentMaterial.getId());
                        }
                        // The bean is built from the encoder output and the selected materials
                        // before the AR package path is emptied and the panel switches to preview.
                        ARPreviewSwitchBean previewSwitchBean = makeEncoder.createPreviewSwitchBean(previewType,
                            materialRecordHelper);
                        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
                            .getView(AREmotionPanelContainer.class);
                        arCamera.setARPackagePath("", null);
                        panelContainer.getPanelSwitchManager().showARPanel(previewSwitchBean);
                    } else {

                        // The dialog needs the IME window token, so it is only built and shown
                        // while this view is attached; a dialog that is already showing is reused
                        // rather than stacked.
                        if (ViewCompat.isAttachedToWindow(ARMakeView.this)) {
                            if (errorDialog == null || !errorDialog.isShowing()) {
                                errorDialog = new InputAlertDialog(getContext());

                                errorDialog.setMessage(R.string.aremotion_encode_error);
                                errorDialog.setPositiveButton(R.string.bt_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                errorDialog.setCancelable(false);
                                Window window = errorDialog.getWindow();
                                WindowManager.LayoutParams lp = window.getAttributes();

                                // An input method has no activity window, so the dialog is
                                // attached to the IME parent container's token with the
                                // attached-dialog window type.
                                lp.token = Emotion.getKeymapViewManager().getImeParentContainer().getWindowToken();
                                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                                window.setAttributes(lp);
                            }

                            if (!errorDialog.isShowing()) {
                                errorDialog.show();
                            }
                        }

                        // After a failed encode the camera may still be recording; stopping it
                        // here lets the next recording start from a clean camera state.
                        if (arCamera.isRecording()) {
                            arCamera.stopRecording();
                        }
                    }

                    // Reset for both outcomes, so canStart accepts a new recording afterwards.
                    isRecording = false;
                    recordStarted = false;

                    break;
                // Code 3 fades the exposure bar out; it is scheduled 2 s after exposure touches
                // and after the camera is created, and removed while the slider is dragged.
                case 3:
                    animateExposureBar(false);
                    break;
                // Code 4 runs after a material package has been applied. msg.obj is the material
                // whose load finished, and everything below is skipped unless it is still
                // currentMaterial, so stale loads from quick re-selection are ignored.
                case 4: // 设置素材
                    hideLoadingPopup();

                    if (exposureSeekBar != null) {
                        // Progress 0 to 100 maps to 0.0 to 1.0, for example 50 becomes 0.5; the
                        // current slider value is applied to the camera again after each material
                        // load.
                        float exposureValue = (float) exposureSeekBar.getProgress() / (float) 100;
                        arCamera.setExposureCompensation(exposureValue);
                    }

                    final ARMaterial material = (ARMaterial) msg.obj;
                    if (currentMaterial == material) {

                        if (ARMaterialManager.isTaiheMaterial(currentMaterial)) {
                            setTaiheLogoVisibility(VISIBLE);
                        } else {
                            setTaiheLogoVisibility(GONE);
                        }

                        // Starts downloading the material's music tracks ahead of time so later
                        // music triggers can find them.
                        List<Integer> ids = material.getMusicIds();
                        if (!CollectionUtil.isEmpty(ids)) {
                            ARMusicManager.getInstance().downloadMusic(ids);
                        }

                        // Each applied material gets a fresh MediaTask that starts muted or not
                        // according to the preference; the previous one is released first.
                        if (mediaTask != null) {
                            mediaTask.release();
                        }
                        mediaTask = new MediaTask(currentMaterial, isMuted());
                        // needRefresh makes onFaceBack post the face-error state once for the new
                        // material, and isMaterialReady lets recording start again.
                        needRefresh = true;
                        isMaterialReady = true;

                        // The material hint is shown only when a hint string exists, the view is
                        // attached and no live-photo material is active.
                        if (!TextUtils.isEmpty(material.getHintString())
                            && ViewCompat.isAttachedToWindow(ARMakeView.this)
                            && materialRecordHelper.isLivePhotoEmpty()) { // 展示提示字符串
                            showMaterialHint(material);
                        }

                        // The pick-image hint is shown at most once for NORMAL materials: the
                        // preference flag is written right after the popup appears.
                        IPreference donePreference = PreferenceManager.mmkvPreference;
                        if (currentMaterial.getType() == ARMaterialType.NORMAL
                            && !donePreference.getBoolean("ar_emotion_pick_image_hint", false)
                            && ViewCompat.isAttachedToWindow(ARMakeView.this)) {
                            RelativeLayout popContainer = (RelativeLayout) LayoutInflater
                                .from(getContext())
                                .inflate(R.layout.aremotion_pick_image_hint_popupwindow,
                                    null);
                            int[] or = new int[2];
                            pickImageView.getLocationOnScreen(or);

                            pickImageHintPopup = new PopupWindow(popContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                            pickImageHintPopup.setClippingEnabled(false);
                            // x is the left edge of the 3:4 camera box, (parentWidth - 3 *
                            // cameraHeight / 4) / 2, plus half the icon width; y is just below the
                            // icon at the top of the IME.
                            pickImageHintPopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY,
                                (parentWidth - 3 * cameraHeight / 4) / 2 + pickImageView.getWidth() / 2,
                                Global.imeOffsetY + ServiceLocator2
                                    .get(IARAdapter.class).getImeState() + pickImageView.getHeight());

                            donePreference.putBoolean("ar_emotion_pick_image_hint", true);
                            donePreference.apply();

                            pickImageHintPopup.setOutsideTouchable(true);
                            pickImageHintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    pickImageHintPopup = null;
                                }
                            });
                            // Message 13 dismisses the hint 5 s later if it is still showing.
                            uiHandler.sendEmptyMessageDelayed(13, 5000);
                        }

                        // Only the bounds of text picture 0 are decoded, so the pivot below can
                        // use the image's pixel size without loading the bitmap.
                        final String imagePath = ARMaterialManager.getTextPicPath(material, 0);
                        if (!TextUtils.isEmpty(imagePath)) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, opts);
                            // Scales the overlay relative to a density of 3; for example a scale
                            // of 3 gives 1.0 and a scale of 2 gives about 0.67.
                            float ratio = PixelUtils.getScale() / 3f;

                            // Keying the cache on the material's update time makes an updated
                            // material reload its picture instead of reusing the cached one.
                            ImageOption baseOption = imageOptionBuilder.cacheKey(
                                    String.valueOf(material.getUpdateTime()))
                                .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                                .build();

                            // Position 1 shows the picture at the bottom, scaled around its bottom
                            // center; position 2 shows it at the top, scaled around its top
                            // center; any other value leaves both overlays as they were.
                            switch (material.getPositionType()) {
                                case 1:
                                    topLiveImageView.setImageDrawable(null);
                                    ImageLoader.with(getContext())
                                        .load(Scheme.FILE.wrap(imagePath)).option(baseOption).into
                                        (bottomLiveImageView);
                                    bottomLiveImageView.setPivotX(opts.outWidth / 2);
                                    bottomLiveImageView.setPivotY(opts.outHeight);

                                    bottomLiveImageView.setScaleX(ratio);
                                    bottomLiveImageView.setScaleY(ratio);

                                    break;
                                case 2:
                                    bottomLiveImageView.setImageDrawable(null);
                                    ImageLoader.with(getContext())
                                        .load(Scheme.FILE.wrap(imagePath)).option(baseOption).into
                                        (topLiveImageView);

                                    topLiveImageView.setPivotX(opts.outWidth / 2);
                                    topLiveImageView.setPivotY(0);

                                    topLiveImageView.setScaleX(ratio);
                                    topLiveImageView.setScaleY(ratio);

                                    break;
                                default:
                                    break;
                            }
                        }

                        // The old background music is released straight away, so nothing plays
                        // while the new path is being resolved.
                        if (bgmPlayer != null) {
                            bgmPlayer.release();
                            bgmPlayer = null;
                        }

                        // The result may arrive on any thread, so it is posted to uiHandler; it is
                        // ignored when the material changed meanwhile, the path is empty or the
                        // view has been destroyed.
                        ARMaterialManager.resolveBgmPath(currentMaterial, new IGetBGMCallback() {
                                @Override
                                public void onBgmResult(final ARMaterial selectedMaterial, final String bgmPath) {
                                    ARMakeView.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!(currentMaterial != selectedMaterial || TextUtils.isEmpty(bgmPath)) && !isDestroyed) {
                                                if (bgmPlayer != null) {
                                                    bgmPlayer.release();
                                                }
                                                bgmPlayer = new MediaPlayer();

                                                try {
                                                    bgmPlayer.setDataSource(bgmPath);
                                                    bgmPlayer.setLooping(false);
                                                    // prepare is synchronous, so playback can start
                                                    // right after it without waiting for a prepared
                                                    // callback.
                                                    bgmPlayer.prepare();

                                                    // Looping is turned off and done by hand here so
                                                    // that each completed pass of a track from the
                                                    // decrypt directory with a positive parsed id is
                                                    // counted through recordMusic before playback
                                                    // restarts from 0.
                                                    bgmPlayer.setOnCompletionListener(
                                                            new MediaPlayer.OnCompletionListener() {
                                                                @Override
                                                                public void onCompletion(final MediaPlayer mediaPlayer) {
                                                                    if (ARMusicManager.getInstance().isInDecryptDir(bgmPath)) {
                                                                        int id = ARMusicManager.parseIdFromPath(bgmPath);
                                                                        if (id > 0) {
                                                                            ARMusicManager.getInstance().recordMusic(id);
                                                                        }
                                                                    }
                                                                    mediaPlayer.seekTo(0);
                                                                    mediaPlayer.start();
                                                                }
                                                            });

                                                    IPreference preference = PreferenceManager.mmkvPreference;
                                                    // When muted, the player is prepared but not
                                                    // started; updateMusicState starts it once the mute
                                                    // preference is turned off.
                                                    if (!preference.getBoolean("aremotion_mute", false)) {
                                                        bgmPlayer.start();

                                                        if (ARMusicManager.getInstance().isInDecryptDir(bgmPath)) {
                                                            int id = ARMusicManager.parseIdFromPath(bgmPath);
                                                            if (id > 0) {
                                                                ARMusicManager.getInstance().recordMusic(id);
                                                            }
                                                        }
                                                    }

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        );
                    }
                    break;
                // Code 5 arrives from onEncodeCancel. The "too short" toast appears only if a
                // recording was running and the view is not destroyed, and the record strip's
                // touch, disabled by cancelRecordingInternal, is turned back on.
                case 5: // 录制取消
                    countTimeView.setVisibility(GONE);
                    hideRecordingUi();
                    if (bottomBoardPopup != null && bottomBoardPopup.isShowing()) {
                        bottomBoardPopup.dismiss();
                    }

                    if (isRecording && !isDestroyed) {
                        ToastUtil.showText(Emotion.getIme(),
                            getResources().getString(R.string.aremotion_record_too_short),
                            Toast.LENGTH_SHORT);
                    }

                    if (recordAdapter != null) {
                        recordAdapter.enableTouch();
                    }
                    isRecording = false;
                    recordStarted = false;
                    break;
                // Code 6 is posted by postMaterialMessage. For the still-current material it shows
                // loading, applies renderer and controls, forces camera mode in category 2, and
                // marks isLoadDone false until the package callback posts message 4 with the same
                // material.
                case 6: // 切换素材
                    if (gestureHintLayout != null) {
                        removeGestureHint();
                    }
                    topLiveImageView.setImageDrawable(null);
                    bottomLiveImageView.setImageDrawable(null);

                    showLoadingPopup();

                    final ARMaterial selectedMaterial = (ARMaterial) msg.obj;
                    if (currentMaterial == selectedMaterial) {
                        applyRenderType(selectedMaterial);
                        applyMaterialUi(selectedMaterial);
                        if (categoryInfo.getCate() == 2) {
                            arCamera.changeToCameraMode();
                            gestureImageView.setVisibility(GONE);
                        }
                        isLoadDone = false;

                        if (hintPopup != null && hintPopup.isShowing()) {
                            hintPopup.dismiss();
                        }
                        if (materialLoadThread != null) {
                            materialLoadThread.setARPackagePath(ARMaterialManager.getPackageDir(selectedMaterial),
                                new SetPackageCallback() {
                                    @Override
                                    public void onSettingCallback() {
                                        isLoadDone = true;
                                        Message materialMsg = uiHandler.obtainMessage(4);
                                        materialMsg.obj = selectedMaterial;
                                        uiHandler.sendMessage(materialMsg);
                                    }
                                });
                        }
                    }
                    break;
                // Code 7 clears the material's downloading flag. For the current material, arg1 0
                // loads its package exactly as message 6 does; any other value only sets
                // isMaterialReady so recording is not blocked.
                case 7: // 素材下载结束
                    final ARMaterial failedMaterial = (ARMaterial) msg.obj;
                    failedMaterial.setDownloading(false);

                    if (currentMaterial == failedMaterial) {
                        if (msg.arg1 == 0) {
                            showLoadingPopup();

                            applyRenderType(failedMaterial);
                            applyMaterialUi(failedMaterial);

                            if (hintPopup != null && hintPopup.isShowing()) {
                                hintPopup.dismiss();
                            }
                            isLoadDone = false;

                            if (materialLoadThread != null) {
                                materialLoadThread
                                    .setARPackagePath(ARMaterialManager.getPackageDir(currentMaterial),
                                        new SetPackageCallback() {
                                            @Override
                                            public void onSettingCallback() {
                                                isLoadDone = true;
                                                Message materialMsg = uiHandler.obtainMessage(4);
                                                materialMsg.obj = failedMaterial;
                                                uiHandler.sendMessage(materialMsg);
                                            }
                                        });
                            }
                        } else {
                            isMaterialReady = true;
                        }
                    }
                    break;
                // Code 8 shows the face-error overlay only when a material is selected and ready,
                // nothing is loading and nothing is recording; in any other state an overlay
                // already in containerLayout is removed instead.
                case 8: // 展示错误提示
                    if (currentMaterial != null && isMaterialReady
                        && !loadingPopup.isShowing() && !isRecording) {
                        // Built lazily once; when a live-photo material is active it is created
                        // invisible, and updateFaceErrorVisibility toggles it later.
                        if (faceErrorLayout == null) {
                            faceErrorLayout = new RelativeLayout(getContext());
                            TextView errorIconView = new TextView(getContext());
                            LayoutParams iconParams = new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            errorIconView
                                .setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.aremotion_face_detect_error,
                                    0, 0);

                            faceErrorLayout.addView(errorIconView, iconParams);

                            if (!materialRecordHelper.isLivePhotoEmpty()) {
                                faceErrorLayout.setVisibility(INVISIBLE);
                            }
                        }
                        // Not added while the gesture hint is on screen, so the two overlays never
                        // stack; its size is the 3:4 camera box.
                        if (faceErrorLayout.getParent() == null
                            && (gestureHintLayout == null
                            || gestureHintLayout.getParent() == null)) {
                            RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(
                                3 * cameraHeight / 4, cameraHeight);
                            errorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                            containerLayout.addView(faceErrorLayout, errorLayoutParams);
                        }
                    } else if (faceErrorLayout != null
                        && faceErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceErrorLayout);
                    }
                    break;
                // Code 9 is sent by onFaceBack when a face is found again.
                case 9: // 隐藏错误提示
                    if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceErrorLayout);
                    }
                    break;
                // Code 10 starts the recording animation and hides the record strip.
                case 10: // 展示录制界面
                    showRecordingUi();
                    break;
                // Code 11 stops the recording animation and shows the record strip again.
                case 11: // 显示正常界面
                    hideRecordingUi();
                    break;
                // Code 12 has the same effect as 9 and is sent when recording starts or stops and
                // when a material is released.
                case 12: // 去掉人脸错误界面
                    if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceErrorLayout);
                    }
                    break;
                // Code 13 is the delayed dismissal of the pick-image hint, posted 5 s after it is
                // shown.
                case 13:
                    if (ViewCompat.isAttachedToWindow(ARMakeView.this)
                        && pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
                        pickImageHintPopup.dismiss();
                    }
                    break;
                // Code 14 updates the timer on every video frame. Elapsed seconds are subtracted
                // from 5 for type 259 and 10 for type 258 and clamped at 0; for example 3.4 s into
                // a video gives 10 - 3 = 7 and shows "00:07". The dot alternates red and white
                // each time the shown second changes.
                case 14: // 录制倒计时
                    if (countTimeView != null) {
                        long second = (System.currentTimeMillis()
                            - recordStartMillis) / 1000;

                        if (259 == recordType) {
                            second = 5 - second;
                        } else if (258 == recordType) {
                            second = 10 - second;
                        }
                        if (second < 0) {
                            second = 0;
                        }

                        String time = String.format("00:%02d", second);
                        countTimeView.setText(time);

                        if (lastSecond != second) {
                            countTimeView.getCompoundDrawables();
                            if (redPointToggle) {
                                countTimeView.setCompoundDrawablesWithIntrinsicBounds(
                                    getContext().getResources()
                                        .getDrawable(R.drawable.ar_count_time_red_point),
                                    null, null, null);
                            } else {
                                countTimeView.setCompoundDrawablesWithIntrinsicBounds(
                                    getContext().getResources()
                                        .getDrawable(R.drawable.ar_count_time_white_point), null,
                                    null, null);
                            }

                            lastSecond = second;
                            redPointToggle = !redPointToggle;
                        }
                    }
                    break;
                // Code 15 hides the material hint 3.5 s after showMaterialHint.
                case 15:
                    if (hintPopup != null && hintPopup.isShowing()) {
                        hintPopup.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs when the camera reports the recording has begun and moves to the main thread. Photos
     * hide the timer and record no start time. GIF and video store the start time, show the timer
     * only for video (starting at "00:10"), start the WAV recorder only if audio permission is
     * held, and start the record strip's countdown.
     */
    private StartRecordCallback startRecordCallback = new StartRecordCallback() {
        @Override
        public void onStart() {
            uiHandler.post(() -> {
                if (recordType == 257) {
                    countTimeView.setVisibility(GONE);
                    recordStartMillis = 0;
                } else {
                    recordStartMillis = System.currentTimeMillis();

                    if (258 == recordType) {
                        countTimeView.setVisibility(VISIBLE);
                        countTimeView.setText("00:10");
                    } else {
                        countTimeView.setVisibility(GONE);
                    }
                    lastSecond = -1;
                    redPointToggle = true;

                    if (recordEncoder != null
                        && PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                        recordEncoder.start();
                    }
                    isRecording = true;
                    isRecordIdle = false;
                    if (recordAdapter != null) {
                        recordAdapter.startCountDown();
                    }
                }
            });
        }
    };

    /**
     * Inflated in the field initializer, so it already exists before the constructor body runs;
     * initView looks up all its children through it.
     */
    private final RelativeLayout rootView = (RelativeLayout) inflate(getContext(), R.layout.arlayout_aremotionmake, null);

    static {
        File dir = new File(FilesManager.getInstance().getFilePath("licence_ar"));
        if (!dir.exists() || dir.length() < 256) {
            FileUtils.copyAssetFile(Emotion.getIme(), "licence_ar", dir.getAbsolutePath());
        }
        PreferenceManager.mmkvPreference.getLong("ar_module_inside_version", 0);
        PreferenceManager.mmkvPreference.getLong("ar_module_local_version", 0);
        sBuilder = new ARApi.Builder()
            .setCertPath(dir.getAbsolutePath())
            .setAdvancedMode(true)
            .setDevinfo("&cen=ua_cuid_uc_mc" + Global.cenSuffix)
            .setTestUrl(VersionUtils.useTestUrl)
            .setLog(PreferenceManager.defaultPreference.getBoolean(EmotionPreferenceKeys.AR_LOG_MODE, false))
            .setUE2(true)
            .setPureBackground(false)
            .setOnTop(ImeBaseGlobal.getSDKVersion() >= 23)
            .setLoadModelFromAssets(false);
    }

    /**
     * Only marks the pick-image hint as already shown; the camera and all views are built later in
     * onCreate.
     */
    public ARMakeView(Context context) {
        super(context);

        IPreference mmkvPreference = PreferenceManager.mmkvPreference;
        mmkvPreference.putBoolean("ar_emotion_pick_image_hint", true);
        mmkvPreference.apply();
    }

    /**
     * Lazily creates the hint text view and a non-touchable popup as wide as emotionView, then
     * measures the text to center it. For example a 300 px camera with 200 px of text gives left =
     * emotionView.getLeft() + 50; text at least as wide as the camera starts 4 dp from the left
     * edge and centers its lines. Message 15 hides it after 3.5 s.
     */
    private void showMaterialHint(ARMaterial material) {
        if (hintTextView == null) {
            hintTextView = new TextView(Emotion.getIme());
            hintTextView.setMaxWidth(emotionView.getWidth());
            hintTextView.setTextColor(
                getResources().getColor(R.color.aremotion_toast_color));
            hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        hintTextView.setText(material.getHintString());

        if (hintPopup == null) {
            hintPopup = new PopupWindow(hintTextView, emotionView.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
            hintPopup.setTouchable(false);
        }

        hintTextWidth = (int) hintTextView.getPaint().measureText(material.getHintString());

        int left = emotionView.getLeft() + (emotionView.getWidth() - hintTextWidth) / 2;
        if (hintTextWidth >= emotionView.getWidth()) {
            left = emotionView.getLeft() + DensityUtils.dp2px(4.0F);
            hintTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            hintTextView.setGravity(Gravity.TOP | Gravity.START);
        }

        hintPopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY, left,
            Global.imeOffsetY + ServiceLocator2
                .get(IARAdapter.class).getImeState() + cameraHeight / 2);
        uiHandler.sendEmptyMessageDelayed(15, 3500);
    }


    /**
     * Called from stopRecordCallback. It stops the WAV recorder, then gives the held last frame to
     * the encoder with the time since the previous frame and drops the reference.
     */
    private void finishEncode() {
        stopAudioRecord();

        makeEncoder.addLastFrame(audioData, System.currentTimeMillis() - recordStartTime);
        audioData = null;
    }

    /**
     * Needs initAREngine first, because initLoadingAndPopups uses emotionView and initState uses
     * arCamera. It finds the layout views, builds overlays, listeners and popups, creates the WAV
     * recorder and ends with initState.
     */
    private void initView() {
        if (ARApi.isLogMode()) {
            perfTextView = (TextView) rootView.findViewById(R.id.perf_text);
            perfTextView.setVisibility(View.VISIBLE);
        }

        imageOptionBuilder = new ImageOption.Builder()
            .scaleType(ImageView.ScaleType.FIT_XY);

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.rlyt_container);
        middleLayout = (RelativeLayout) rootView.findViewById(R.id.middle);
        exposureSeekBar = (SeekBar) rootView.findViewById(R.id.sb_exposure);
        taiheLogoView = (ImageView) rootView.findViewById(R.id.background_taihe);
        pickImageLayout = (TopRelativeLayout) rootView.findViewById(R.id.rlyt_pickimage);
        effectChangeLayout = (TopRelativeLayout) rootView.findViewById(R.id.rlyt_effectchange);
        flipCameraLayout = (TopRelativeLayout) rootView.findViewById(R.id.rlyt_flipcamera);
        musicLayout = (TopRelativeLayout) rootView.findViewById(R.id.rlyt_musicsetting);
        pickImageView = (ImageView) rootView.findViewById(R.id.iv_pickimage);
        effectChangeView = (ImageView) rootView.findViewById(R.id.iv_effectchange);
        flipCameraView = (ImageView) rootView.findViewById(R.id.iv_flipcamera);
        musicIconView = (ImageView) rootView.findViewById(R.id.iv_musicsetting);
        topLayout = (LinearLayout) rootView.findViewById(R.id.llyt_top);
        rightLayout = (RelativeLayout) rootView.findViewById(R.id.rlyt_right);
        recordRecyclerView = (RecordButtonRecyclerView) rootView.findViewById(R.id.recordRV);
        recordImageView = (RecordImageView) rootView.findViewById(R.id.recordIV);

        initRecordButtons();

        // Container for the top and bottom overlay pictures of a material; the top picture sits 35
        // scaled pixels from the top and the bottom picture 15 from the bottom.
        liveImageContainer = new RelativeLayout(getContext());
        topLiveImageView = new ImageView(getContext());
        LayoutParams topImageLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topImageLayoutParams.topMargin = (int) (35 * PixelUtils.getScale());
        topImageLayoutParams.addRule(CENTER_HORIZONTAL);
        liveImageContainer.addView(topLiveImageView, topImageLayoutParams);
        bottomLiveImageView = new ImageView(getContext());
        LayoutParams bottomImageLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomImageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomImageLayoutParams.addRule(CENTER_HORIZONTAL);
        bottomImageLayoutParams.bottomMargin = (int) (15 * PixelUtils.getScale());
        liveImageContainer.addView(bottomLiveImageView, bottomImageLayoutParams);
        gestureImageView = new TransparentGestureImageView(getContext());

        // Returns false, so the gesture view still handles pan, zoom and rotate after the effect
        // popup is hidden.
        gestureImageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !isRecording) {
                hideEffectPopup();
            }
            return false;
        });
        // The gesture view renders the picked image with the user's transform and hands each
        // result to the camera as its input bitmap while in bitmap mode.
        gestureImageView.setDrawingListener(
            new TransparentGestureImageView.GestureListener() {
                @Override
                public void onTouchDown() {

                }

                @Override
                public void onTouchUp(boolean isOutSide, boolean isClick) {
                    if (!isRecording && !isOutSide && !materialRecordHelper.hasFirstMaterial()) {
                        animateExposureBar(true);
                    }
                }

                @Override
                public void onBitmapReady(Bitmap bmp) {
                    arCamera.setInputBitmap(bmp);
                }
            });
        // The picked image can be panned, zoomed up to 4x and freely rotated, with no double tap,
        // no overscroll and OUTSIDE fit, so it always covers the camera box.
        gestureImageView.getController().getSettings()
            .setPanEnabled(true)
            .setZoomEnabled(true)
            .setDoubleTapEnabled(false)
            .setRotationEnabled(true)
            .setRestrictRotation(false)
            .setOverscrollDistance(getContext(), 0f, 0f)
            .setOverzoomFactor(1f)
            .setMaxZoom(4f)
            .setFillViewport(true)
            .setExitEnabled(true)
            .setFitMethod(Settings.Fit.OUTSIDE)
            .setGravity(Gravity.CENTER)
            .setAnimationsDuration(200);

        // 50 corresponds to an exposure compensation of 0.5.
        exposureSeekBar.setProgress(50);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                                          final boolean fromUser) {
                float exposureValue = (float) progress / (float) 100;
                arCamera.setExposureCompensation(exposureValue);
            }

            // A pending hide is cancelled while the user drags, and the starting value is kept for
            // the change check on release.
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                uiHandler.removeMessages(3);

                lastProgress = seekBar.getProgress();
            }

            // The bar hides 2 s after release; the action counter only counts drags that changed
            // the value.
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                uiHandler.sendEmptyMessageDelayed(3, 2000);

                if (seekBar.getProgress() != lastProgress) {
                    ActionLogger.getInstance().increase(788);
                }
            }
        });

        updateMusicState();
        // Flips the mute preference and lets updateMusicState pause or resume both the background
        // player and the MediaTask.
        musicLayout.setOnClickListener(v -> {
            IPreference mmkvPreference = PreferenceManager.mmkvPreference;
            if (mmkvPreference != null) {
                mmkvPreference
                    .putBoolean("aremotion_mute",
                        !mmkvPreference.getBoolean("aremotion_mute", false));
                mmkvPreference.apply();
            }
            updateMusicState();
        });

        // With a live-photo material active, the tap restarts live-image recording through the
        // helper. Otherwise it opens the image picker with setImagePath as its result callback and
        // disables the button until that result arrives.
        pickImageLayout.setOnClickListener(v -> {
            if (materialRecordHelper.hasFirstMaterial()) {
                if (liveImageHelper != null) {
                    liveImageHelper.startRecording(false);
                }

            } else {
                int[] location = new int[2];
                Emotion.getKeymapViewManager().getInputView()
                    .getLocationOnScreen(location);
                AbsImeParentContainer imeParentContainer = Emotion.getKeymapViewManager().getImeParentContainer();
                textPopup = ServiceLocator2.get(IARAdapter.class).showImagePicker(imeParentContainer, location,
                    this::setImagePath);
                pickImageLayout.setDoClick(false);
            }
        });

        // Toggles the beauty-effect popup below this view, sized by update to the screen width and
        // 118 scaled pixels, and switches the icon to match.
        effectChangeLayout.setOnClickListener(v -> {
            if (effectChangeView.isEnabled()) {

                if (!effectPopup.isShowing()) {
                    effectPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, getBottomBoardOffset());

                    effectPopup.update(Global.screenWidth,
                        (int) (118.0F * Global.getScale()));
                    effectChangeView.setImageResource(R.drawable.ar_effect_change_selected);
                } else {
                    effectPopup.dismiss();
                    effectChangeView.setImageResource(R.drawable.ar_effect_change);
                }
            }
        });

        flipCameraLayout.setOnClickListener(v -> {
            if (arCamera != null) {
                arCamera.switchCamera();
                ActionLogger.getInstance().increase(792);
            }
        });

        showVideoGuide = false;

        // 效果弹窗
        RelativeLayout popContainer = (RelativeLayout) LayoutInflater
            .from(getContext())
            .inflate(R.layout.aremotion_effect_popupwindow, null);
        popContainer.setBackgroundColor(0xB4000000);
        effectPopup = new PopupWindow(popContainer, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        effectPopup.setOutsideTouchable(true);
        effectPopup.setBackgroundDrawable(new ColorDrawable(0x000000));
        // After a dismissal with no material or a NORMAL material, the icon resets and the button
        // stays disabled for 500 ms, so the tap that dismissed the popup cannot reopen it at once.
        effectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (currentMaterial == null || currentMaterial.getType() == ARMaterialType.NORMAL) {
                    effectChangeView.setImageResource(R.drawable.ar_effect_change);
                    // 防连点
                    effectChangeView.setEnabled(false);
                    effectChangeView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            effectChangeView.setEnabled(true);
                        }
                    }, 500);
                }
            }
        });
        // A translucent board that canStart shows over the panel below this view during recording;
        // in night mode a shadow view is laid over it.
        RelativeLayout boardContainer = new RelativeLayout(getContext());
        boardContainer.setBackgroundColor(0x9AFFFFFF);
        if (ImePref.nightMode) {
            boardContainer.addView(new ShadowView(getContext()),
                new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bottomBoardPopup = new PopupWindow(boardContainer, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // 拖动条
        SeekBar morphSeekBar = (SeekBar) popContainer.findViewById(R.id.sb_morph);
        SeekBar smoothSeekBar = (SeekBar) popContainer.findViewById(R.id.sb_smooth);

        // 恢复默认
        TextView restoreVIew = (TextView) popContainer.findViewById(R.id.tv_effect_restore);
        // Stored factors run from 0.0 to 1.0 and default to 0.5 and 0.7; multiplying by 100 gives
        // slider progress, for example 0.7 becomes 70.
        final float defaultMorphingFactor = PreferenceManager.mmkvPreference
            .getFloat("aremotion_morph_progress", 0.5F);
        final float defaultSmoothingFactor = PreferenceManager.mmkvPreference
            .getFloat("aremotion_smooth_progress", 0.7F);
        morphSeekBar.setProgress((int) (defaultMorphingFactor * 100));
        smoothSeekBar.setProgress((int) (100 * defaultSmoothingFactor));
        // Each change goes straight to the camera and into the preference with putFloat; the write
        // is committed later by an apply call such as the one in onSaveInstanceState.
        morphSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress / 100f;
                arCamera.setMorphingFactor(value);
                PreferenceManager.mmkvPreference
                    .putFloat("aremotion_morph_progress", value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().increase(770);
                }
            }
        });
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress / 100f;
                arCamera.setSmoothingFactor(value);
                PreferenceManager.mmkvPreference
                    .putFloat("aremotion_smooth_progress", value);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().increase(772);
                }
            }
        });
        // Setting the sliders back to 50 and 70 fires their change listeners, which update the
        // camera and the stored factors.
        restoreVIew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().increase(768);
                }
                morphSeekBar.setProgress(50);
                smoothSeekBar.setProgress(70);
            }
        });

        // loading 视图
        loadingTextView = new ImeTextView(getContext());
        loadingTextView.setBackgroundColor(0xFFF2F3F5);
        loadingTextView.setTextColor(0xFFCACBCC);
        loadingTextView.setTextSize(11);
        loadingTextView.setText(R.string.aremotion_loading);
        loadingTextView.setCompoundDrawablePadding(10);
        loadingTextView.setCompoundDrawablesWithIntrinsicBounds(null,
            getContext().getResources().getDrawable(R.drawable.aremotion_loading_pic),
            null, null);
        loadingTextView.setGravity(Gravity.CENTER);
        loadingLayout = new RelativeLayout(getContext());
        loadingLayout.setBackgroundColor(0xFFF2F3F5);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(loadingTextView, loadingLayoutParams);

        // Must follow the creation of liveImageContainer, gestureImageView and loadingLayout,
        // because it adds them, and it sets cameraHeight, which initPopupView needs.
        initLoadingAndPopups();

        countTimeView = (TextView) rootView.findViewById(R.id.count_time);

        exposureSeekBar.setVisibility(VISIBLE);

        // The WAV recorder writes into the cache directory; if construction throws, the field
        // stays null and every later use checks for that.
        try { // 录制音频
            recordEncoder = new RecordEncoder(
                FilesManager.getInstance().getCachePath("ar_emotion_animation") + ".wav");
        } catch (Exception e) {
        }

        if (ImePref.nightMode) {
            ShadowView guideShadowView = new ShadowView(getContext());
            RelativeLayout.LayoutParams shadowViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(guideShadowView, shadowViewLayoutParams);
        }

        initPopupView();

        initState();
    }


    /**
     * The interceptor converts emotionView's position into this view's coordinates by adding
     * getLeft/getTop up the parent chain, for example 100 inside a parent at 20 gives 120, and
     * topLayout's position the same way relative to rootView. A touch-down inside the camera but
     * outside the top bar, with no picked image showing and nothing recording, hides the effect
     * popup and may show the exposure bar. It returns false so the popup still receives the touch.
     */
    private void initPopupView() {
        popupView = new ARMakePopupView(rootView, parentWidth, cameraHeight);
        popupView.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                Rect displatyFrame = new Rect();

                View tmp = emotionView;
                while (tmp != ARMakeView.this) {
                    displatyFrame.left += tmp.getLeft();
                    displatyFrame.top += tmp.getTop();

                    if (tmp.getParent() instanceof View) {
                        tmp = (View) tmp.getParent();
                    } else {
                        break;
                    }
                }
                displatyFrame.right = displatyFrame.left + emotionView.getWidth();
                displatyFrame.bottom = displatyFrame.top + emotionView.getHeight();

                Rect topFrame = new Rect();
                tmp = topLayout;
                while (tmp != rootView) {
                    topFrame.left += tmp.getLeft();
                    topFrame.top += tmp.getTop();

                    if (tmp.getParent() instanceof View) {
                        tmp = (View) tmp.getParent();
                    } else {
                        break;
                    }
                }
                topFrame.right = topFrame.left + topLayout.getWidth();
                topFrame.bottom = topFrame.top + topLayout.getHeight();

                if (gestureImageView.getVisibility() != VISIBLE && x > displatyFrame.left
                    && x < displatyFrame.right && y > displatyFrame.top
                    && y < displatyFrame.bottom
                    && !(x > topFrame.left && x < topFrame.right && y > topFrame.top
                    && y < topFrame.bottom)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !isRecording) {
                        hideEffectPopup();
                        if (!materialRecordHelper.hasFirstMaterial()) {
                            animateExposureBar(true);
                        }
                    }
                }
                return false;
            }
        });
    }


    /**
     * Closes every popup and dialog this view may own; used on destruction and before live-image
     * adjustment or recording.
     */
    private void dismissAllPopups() {
        if (null != loadingPopup && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        if (pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
            pickImageHintPopup.dismiss();
        }
        if (null != hintPopup && hintPopup.isShowing()) {
            hintPopup.dismiss();
        }
        if (null != effectPopup && effectPopup.isShowing()) {
            effectPopup.dismiss();
        }
        if (null != bottomBoardPopup && bottomBoardPopup.isShowing()) {
            bottomBoardPopup.dismiss();
        }
        if (null != jumpFullHintPopup && jumpFullHintPopup.isShowing()) {
            jumpFullHintPopup.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (popupView != null) {
            popupView.dismissIfShowing();
        }
    }

    /**
     * Reverts the picked image and shows the maker panel again after a live-image failure.
     */
    private void showLiveImageError() {
        EmotionToastUtil.showToast(R.string.ar_liveimage_err, false);
        resetPickImageState();
        refreshPanel();
    }

    /**
     * Returns null without touching the view when no image path is set. The sample size is the
     * larger of the width ratio to displayWidth and the height ratio to a 3:4 height, each at
     * least 1; for example 4000x3000 on a 1080 display gives 3 and 2, so 3 is used. The bitmap is
     * rotated by its EXIF orientation, GIFs are copied to ARGB_8888, and the camera switches to
     * bitmap mode.
     */
    private Bitmap loadImageToView(GestureImageView imageView) {
        Bitmap bitmap;
        if (imagePath == null) {
            return null;
        }
        imageView.setVisibility(VISIBLE);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, opt);
        float imageW = opt.outWidth;
        float imageH = opt.outHeight;
        int maxW = (int) (imageW / Global.displayWidth);
        if (maxW < 1) {
            maxW = 1;
        }
        int maxH = (int) (imageH / (Global.displayWidth * 4 / 3));
        if (maxH < 1) {
            maxH = 1;
        }
        opt.inSampleSize = maxW <= maxH ? maxH : maxW;
        opt.inJustDecodeBounds = false;

        bitmap = BitmapUtils.rotateBitmap(BitmapFactory.decodeFile(imagePath, opt),
            BitmapUtils.getExifOrientation(imagePath));
        if (opt.outMimeType.equals("image/gif")) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        imageView.setImageBitmap(bitmap);
        if (imageView instanceof TransparentGestureImageView) {
            ((TransparentGestureImageView) imageView).setNeedDraw(true);
            ((TransparentGestureImageView) imageView).setNeedHookCanvas(true);
        }
        imageView.invalidate();
        arCamera.changeToBitmapMode();
        return bitmap;
    }

    /**
     * Shows the gesture hint at most once, tracked by a preference. A tap removes it, and it
     * replaces any face-error overlay so the two never stack.
     */
    private void showGestureHint() {
        IPreference mmkvPreference = PreferenceManager.mmkvPreference;
        // 展示手势推荐
        if (!mmkvPreference.getBoolean("aremotion_gesture_hint", false)) {
            if (gestureHintLayout == null) {
                gestureHintLayout = new RelativeLayout(getContext());

                RelativeLayout.LayoutParams guideLayoutParams = new RelativeLayout.LayoutParams(
                    3 * cameraHeight / 4, cameraHeight);
                gestureHintLayout.addView(ARViewFactory.createGestureHintView(getContext(), true, null), guideLayoutParams);
                RelativeLayout.LayoutParams guideLayoutLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
                guideLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_START);
                containerLayout.addView(gestureHintLayout, guideLayoutLp);
                gestureHintLayout.setOnClickListener(v -> containerLayout.removeView(v));
            }
            if (faceErrorLayout != null && faceErrorLayout.getParent() == containerLayout) {
                containerLayout.removeView(faceErrorLayout);
            }
            mmkvPreference.putBoolean("aremotion_gesture_hint", true);
            mmkvPreference.apply();
        }
    }

    /**
     * Clears the picked image, shows the maker popup and asks the panel container to resume this
     * maker view.
     */
    private void refreshPanel() {
        resetPickImageState();
        showPanel();
        AREmotionPanelContainer panelContainer = EmotionViewFactory
            .getInstance().getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            panelContainer.resumeMakeView();
        }
    }

    /**
     * An empty path or any exception from decoding returns to camera mode instead of leaving a
     * half-loaded image.
     */
    private void onImagePicked() {
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                pickImageView.setImageResource(R.drawable.aremotion_pick_image_back);
                loadImageToView(gestureImageView);
                showGestureHint();
                hasPickedImage = true;
                ActionLogger.getInstance().increase(790);
            } else {
                resetPickImageState();
            }
        } catch (Exception e) {
            BDLog.e("armake", e);
            resetPickImageState();
        }
    }

    /**
     * Returns to live camera input: the icon reflects whether a live-photo material exists, the
     * camera leaves bitmap mode and the gesture image is hidden.
     */
    private void resetPickImageState() {
        hasPickedImage = false;
        if (materialRecordHelper.hasFirstMaterial()) {
            pickImageView.setImageResource(R.drawable.ar_maodian);
        } else {
            if (hasPickedImage) {
                pickImageView.setImageResource(R.drawable.aremotion_pick_image_back);
            } else {
                pickImageView.setImageResource(R.drawable.ar_pick_image);
            }
        }
        arCamera.changeToCameraMode();
        gestureImageView.setVisibility(GONE);
    }

    /**
     * The strip shows one item at a time with scaling. When scrolling settles it re-enables the
     * floating menu through RxBus unless the material panel is busy, and the adapter's listener
     * maps prepare, start, cancel, finish and abort onto this view's recording methods.
     */
    private void initRecordButtons() {
        recordAdapter = new RecordButtonAdapter();
        recordAdapter.setHalfScreen(true);
        recordRecyclerView.setAdapter(recordAdapter);
        ScaleLayoutManager scaleLayoutManager = new ScaleLayoutManager.Builder(getContext(), DensityUtils.dp2px(10.0F))
            .setItemCount(1)
            .setScale(0.6F)
            .setMinScale(0.653F)
            .build();

        recordRecyclerView.setLayoutManager(scaleLayoutManager);
        recordRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recordRecyclerView.setScrolling(false);
                    if (!isMaterialPanelBusy()) {
                        RxBus.get().post("fab_state_change",
                            new FabStateChangeMsg(false, true));
                    }
                }
            }
        });
        recordAdapter.setTypeChangeListener((view, newType) -> {
            recordRecyclerView.setScrolling(true);
        });
        recordAdapter.setRecordListener(new RecordButtonAdapter.OnRecordListener() {
            // Stores the chosen type for all later steps. GIF (259) and video (258) need the audio
            // check; photo (257) always proceeds. The statistics key joins the canvas type and
            // material ids, for example "half_video_12,34".
            @Override
            public boolean onRecordPrepare(int type) {
                if (Macro.ACTION_LOG_ENABLED) {
                    String canvasType = "half";
                    if (type == 259) {
                        canvasType += "_gif";
                    } else if (type == 257) {
                        canvasType += "_image";
                    } else if (type == 258) {
                        canvasType += "_video";
                    }
                    String key = canvasType + "_" + TextUtils
                        .join(",", materialRecordHelper.getPreviewMaterialIds().toArray());

                    StatisticsManager2.getInstance().recordString(
                        50213, key);
                }

                recordType = type;
                return (type == 259 || type == 258) ? checkRecordPermission()
                    : true;
            }

            // A photo goes through onClick, the single-frame capture; GIF and video go through
            // canStart.
            @Override
            public void onRecordStart(int type) {
                recordAdapter.setHideUnselected(true);
                if (type == 257) {
                    ARMakeView.this.onClick();
                } else {
                    canStart();
                }
                if (!isMaterialPanelBusy()) {
                    RxBus.get().post("fab_state_change",
                        new FabStateChangeMsg(false, true));
                }
            }

            // Cancel uses the normal stop path, so what was recorded is still encoded, while abort
            // below discards the recording.
            @Override
            public void onRecordCancel(int type) {
                recordAdapter.setHideUnselected(false);
                onStop();
            }

            // Photos stop themselves after one frame, so only GIF and video need an explicit
            // finish.
            @Override
            public void onRecordFinish(int type) {
                if (type != 257) {
                    onFinish();
                }
            }

            @Override
            public void onRecordAbort(int type) {
                recordAdapter.setHideUnselected(false);
                onCancel();
            }
        });
    }

    /**
     * When audio permission is missing and has never been granted, a request is started, and its
     * result is either remembered or explained in a settings dialog. The request is asynchronous,
     * so this call still returns false and the user must press record again. It also returns false
     * when the WAV recorder failed to initialize.
     */
    private boolean checkRecordPermission() {
        boolean allow = PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (!allow) {
            if (!PreferenceManager.mmkvPreference.getBoolean("has_ar_voice_permission", false)
                && !PermissionUtils.hasRecordAudioPermission()) {
                PermissionUtils.requestRecordAudioPermission(new IPermissionListener() {
                    @Override
                    public void onPermissonChecked(boolean[] grants, int requestCode) {
                        if (PermissionUtils.allTrue(grants)) {
                            PreferenceManager.mmkvPreference.putBoolean("has_ar_voice_permission", true).apply();
                        } else {
                            PermissionResultDialog dialog = new PermissionResultDialog(getContext(), null,
                                new PermissionResultDialog.OnButtonClickListener() {
                                    @Override
                                    public void onLeftButtonClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRightButtonClick(AlertDialog dialog) {
                                        dialog.dismiss();
                                        PermissionUtils.showPermissionSettings();

                                    }
                                }, 8);
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lyp = dialogWindow.getAttributes();

                            lyp.token = Emotion.getKeymapViewManager().getInputView().getWindowToken();
                            lyp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                            dialogWindow.setAttributes(lyp);
                            dialog.show();
                        }
                    }
                });
            }
        }
        if (recordEncoder != null && !recordEncoder.isInitialized()) {
            ToastUtil.showTextRes(getContext(), R.string.aremotion_record_not_prepared,
                Toast.LENGTH_SHORT);
            return false;
        }
        return allow;
    }

    private boolean isMuted() {
        return PreferenceManager.mmkvPreference.getBoolean("aremotion_mute", false);
    }

    /**
     * Applies the mute preference to the icon, the background player and the MediaTask; both
     * players may be null and are skipped then.
     */
    private void updateMusicState() {
        if (PreferenceManager.mmkvPreference.getBoolean("aremotion_mute", false)) {
            musicIconView.setImageResource(R.drawable.ar_music_off);
            if (bgmPlayer != null) {
                bgmPlayer.pause();
            }
            if (mediaTask != null) {
                mediaTask.pause();
            }
        } else {
            musicIconView.setImageResource(R.drawable.ar_music_on);
            if (bgmPlayer != null) {
                bgmPlayer.start();
            }
            if (mediaTask != null) {
                mediaTask.resume();
            }
        }
    }

    /**
     * Resets controls to live camera input with the default camera and reapplies the renderer and
     * control state of currentMaterial; runs at the end of initView and on every attach after the
     * views exist.
     */
    private void initState() {
        if (Macro.ACTION_LOG_ENABLED) {
            ActionLogger.getInstance().increase(778);
        }

        pickImageView.setImageResource(R.drawable.ar_pick_image);
        flipCameraLayout.setDoClick(true);
        flipCameraView.setImageResource(R.drawable.ar_flip_camera);
        arCamera.changeToCameraMode();
        gestureImageView.setVisibility(GONE);

        if (countDownImageView != null) {
            countDownImageView.setEnabled(true);
        }
        hideLoadingPopup();
        hideRecordingUi();
        applyRenderType(currentMaterial);
        applyMaterialUi(currentMaterial);
        arCamera.setDefaultCamera();
    }

    /**
     * The camera box is 3:4, for example cameraHeight 640 gives width 480. The overlays and
     * gesture image are inserted at index 0 of containerLayout so they sit behind its other
     * children; the loading layout and emotionView share one centered layout, and the jump-full
     * button fills the space left of emotionView. Each view is removed first when it is already
     * attached.
     */
    private void initLoadingAndPopups() {
        parentWidth = Global.screenWidth;
        cameraHeight = getContext().getResources()
            .getDimensionPixelSize(R.dimen.ar_armake_camera_height);

        RelativeLayout loadingPopLayout = (RelativeLayout) LayoutInflater
            .from(getContext()).inflate(R.layout.ar_loading_pop, null);
        loadingPopup = new PopupWindow(loadingPopLayout,
            3 * cameraHeight / 4, cameraHeight);
        loadingPopup.setClippingEnabled(false);

        RelativeLayout.LayoutParams maskLayerParams = new RelativeLayout.LayoutParams(
            3 * cameraHeight / 4, cameraHeight);
        if (ViewCompat.isAttachedToWindow(liveImageContainer)) {
            containerLayout.removeView(liveImageContainer);
        }
        maskLayerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        containerLayout.addView(liveImageContainer, 0, maskLayerParams);

        gestureImageView.setVisibility(GONE);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
            3 * cameraHeight / 4, cameraHeight);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        if (ViewCompat.isAttachedToWindow(gestureImageView)) {
            containerLayout.removeView(gestureImageView);
        }
        containerLayout.addView(gestureImageView, 0, imgParams);

        int cameraWidth = 3 * cameraHeight / 4;
        middleLayout.getLayoutParams().width = cameraWidth;
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
            cameraWidth, cameraHeight);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (ViewCompat.isAttachedToWindow(loadingLayout)) {
            removeView(loadingLayout);
        }
        addView(loadingLayout, -1, loadingLayoutParams);

        if (ViewCompat.isAttachedToWindow(emotionView)) {
            removeView(emotionView);
        }
        emotionView.setId(R.id.ar_emotion_view);
        addView(emotionView, -1, loadingLayoutParams);

        jumpFullLayout = new RelativeLayout(getContext());
        jumpFullView = new ImageView(getContext());
        jumpFullView.setImageResource(R.drawable.ar_jump_full);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        jumpFullLayout.addView(jumpFullView, params);
        // Hides the IME and marks the jump as pending; stopAR then opens the full-screen recorder.
        // Taps are ignored until stopAR clears the flag.
        jumpFullView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpFullPending) {
                    Emotion.getIme().requestHideSelf(0);

                    if (jumpFullHintPopup != null && jumpFullHintPopup.isShowing()) {
                        jumpFullHintPopup.dismiss();
                    }

                    jumpFullPending = true;

                    if (Macro.ACTION_LOG_ENABLED) {
                        ActionLogger.getInstance().increase(946);
                    }
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, cameraHeight);
        lp.addRule(RelativeLayout.LEFT_OF, emotionView.getId());
        if (ViewCompat.isAttachedToWindow(jumpFullLayout)) {
            removeView(jumpFullLayout);
        }
        addView(jumpFullLayout, lp);
    }


    /**
     * Drops the applied material: overlays and Taihe logo are cleared, renderer and controls
     * return to the no-material state, the loader forgets its package and both players are
     * released and set to null.
     */
    private void releaseMaterial() {
        isMaterialLoaded = false;
        uiHandler.sendEmptyMessage(12);
        topLiveImageView.setImageDrawable(null);
        bottomLiveImageView.setImageDrawable(null);
        applyRenderType(null);
        applyMaterialUi(null);
        setTaiheLogoVisibility(GONE);

        if (materialLoadThread != null) {
            materialLoadThread.clearMaterial();
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
        if (mediaTask != null) {
            mediaTask.release();
            mediaTask = null;
        }
    }

    /**
     * Only shown while attached, because a popup needs the window token; the right-hand controls
     * and the jump-full button are hidden while loading, and hideLoadingPopup shows them again.
     */
    private void showLoadingPopup() {
        if (loadingPopup != null) {
            if (ViewCompat.isAttachedToWindow(this)) {
                loadingPopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY,
                    Global.imeOffsetX + (Global.screenWidth - 3 * cameraHeight / 4) / 2,
                    ServiceLocator2.get(IARAdapter.class).getImeState()
                        + Global.imeOffsetY);
                rightLayout.setVisibility(INVISIBLE);
                if (jumpFullView != null) {
                    jumpFullView.setVisibility(INVISIBLE);

                    if (jumpFullHintPopup != null && jumpFullHintPopup.isShowing()) {
                        jumpFullHintPopup.dismiss();
                    }
                }
            }
        }
    }

    private void hideLoadingPopup() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            rightLayout.setVisibility(VISIBLE);
        }
        if (jumpFullView != null) {
            jumpFullView.setVisibility(VISIBLE);
        }
    }


    /**
     * Recording animation on, timer hidden and record strip hidden; message 10 calls this.
     */
    private void showRecordingUi() {
        if (countTimeView != null) {
            countTimeView.setVisibility(GONE);
        }
        if (recordImageView != null) {
            recordImageView.start();
        }
        if (recordRecyclerView != null) {
            recordRecyclerView.setVisibility(INVISIBLE);
        }
    }


    private void hideRecordingUi() {
        if (recordImageView != null) {
            recordImageView.stop();
        }
        if (recordRecyclerView != null) {
            recordRecyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * LIVE2D materials use the Live2D renderer; every other type, and null, uses the normal
     * renderer.
     */
    private void applyRenderType(ARMaterial material) {
        if (material != null) {
            switch (material.getType()) {
                case NORMAL:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
                    break;
                case LIVE2D:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_LIVE2D);
                    break;
                default:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
                    break;
            }
        } else {
            arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
        }
    }

    /**
     * Sets the control icons and clickability for the material type. NORMAL disables image picking
     * in category 2 and otherwise shows the live-photo, picked or default icon; flip is disabled
     * when a live material other than id -101 is active. LIVE2D disables picking and effects and
     * warns when the camera is not the default. LIVE2D or live type 1 also hides the picked image.
     * null restores the defaults.
     */
    private void applyMaterialUi(ARMaterial material) {
        if (material != null) {
            switch (material.getType()) {
                case NORMAL:
                    if (categoryInfo != null && categoryInfo.getCate() == 2) {
                        pickImageView.setImageResource(R.drawable.ar_pick_image_disable);
                        pickImageLayout.setDoClick(false);
                    } else {
                        if (materialRecordHelper.hasFirstMaterial()) {
                            pickImageView.setImageResource(R.drawable.ar_maodian);
                        } else {
                            if (hasPickedImage) {

                                pickImageView.setImageResource(R.drawable.aremotion_pick_image_back);
                            } else {
                                pickImageView.setImageResource(R.drawable.ar_pick_image);
                            }
                        }
                        pickImageLayout.setDoClick(true);

                    }
                    if (!effectPopup.isShowing()) {
                        effectChangeView.setImageResource(R.drawable.ar_effect_change);
                    } else {
                        effectChangeView.setImageResource(R.drawable.ar_effect_change_selected);
                    }
                    effectChangeLayout.setDoClick(true);

                    ARMaterial liveImageMaterial = materialRecordHelper.getLiveMaterial();
                    if (liveImageMaterial != null && liveImageMaterial.getId() != -101) {
                        flipCameraView.setImageResource(R.drawable.ar_flip_camera_disable);
                        flipCameraLayout.setDoClick(false);
                    } else {
                        flipCameraView.setImageResource(R.drawable.ar_flip_camera);
                        flipCameraLayout.setDoClick(true);
                    }
                    break;
                case LIVE2D:
                    pickImageView.setImageResource(R.drawable.ar_pick_image_disable);
                    pickImageLayout.setDoClick(false);

                    effectChangeView.setImageResource(R.drawable.ar_effect_change_disable);
                    effectChangeLayout.setDoClick(false);

                    flipCameraView.setImageResource(R.drawable.ar_flip_camera);
                    flipCameraLayout.setDoClick(true);

                    if (effectPopup.isShowing()) {
                        effectPopup.dismiss();
                    }

                    if (!arCamera.isDefaultCamera()) {
                        ToastUtil.showText(getContext(),
                            getContext().getResources().getString(R.string.aremotion_live2d_camera_hint),
                            Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    if (materialRecordHelper.hasFirstMaterial()) {
                        pickImageView.setImageResource(R.drawable.ar_maodian);
                    } else {
                        if (hasPickedImage) {
                            pickImageView.setImageResource(R.drawable.aremotion_pick_image_back);
                        } else {
                            pickImageView.setImageResource(R.drawable.ar_pick_image);
                        }
                    }
                    pickImageLayout.setDoClick(true);
                    if (!effectPopup.isShowing()) {
                        effectChangeView.setImageResource(R.drawable.ar_effect_change);
                    } else {
                        effectChangeView.setImageResource(R.drawable.ar_effect_change_selected);
                    }
                    effectChangeLayout.setDoClick(true);
                    break;
            }

            if (material.getType() == ARMaterialType.LIVE2D || material.getLiveType() == 1) {
                gestureImageView.setVisibility(GONE);
                hasPickedImage = false;
            }
        } else {
            pickImageView.setImageResource(R.drawable.ar_pick_image);
            pickImageLayout.setDoClick(true);
            if (!effectPopup.isShowing()) {
                effectChangeView.setImageResource(R.drawable.ar_effect_change);
            } else {
                effectChangeView.setImageResource(R.drawable.ar_effect_change_selected);
            }
            effectChangeLayout.setDoClick(true);
        }
    }

    /**
     * Result of the image picker: the image is loaded, then the pick button is enabled only when
     * there is no material or the material is NORMAL.
     */
    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
        onImagePicked();
        if (currentMaterial != null) {
            if (currentMaterial.getType() == ARMaterialType.NORMAL) {
                pickImageLayout.setDoClick(true);
            } else {
                pickImageLayout.setDoClick(false);
            }
        } else {
            pickImageLayout.setDoClick(true);
        }
    }

    /**
     * Re-registers the layout listener, resumes the camera and marks the face state for refresh;
     * the button and state reset is skipped when the views have not been built yet.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);

        needRefresh = true;

        if (arCamera != null) {
            arCamera.onResume();
        }
        if (pickImageLayout != null) {
            if (currentMaterial != null) {
                if (currentMaterial.getType() == ARMaterialType.NORMAL) {
                    pickImageLayout.setDoClick(true);
                } else {
                    pickImageLayout.setDoClick(false);
                }
            } else {
                pickImageLayout.setDoClick(true);
            }
            countTimeView.setVisibility(GONE);

            initState();
        }
    }

    /**
     * Unregisters the layout listener and cancels the camera so it is not held while detached, and
     * closes the image picker.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
        if (arCamera != null) {
            arCamera.cancelCamera();
        }

        if (textPopup != null && textPopup.isShowing()) {
            textPopup.dismiss();
        }
    }

    /**
     * When the view becomes visible with the guide flag set, the guide popup appears 1 s later,
     * the flag is cleared and the preference records that it was shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 引导功能检测,引导只展示一次
        if (visibility == VISIBLE && showVideoGuide) {
            uiHandler.postDelayed(() -> {
                View container = View.inflate(getContext(), R.layout.ar_emotion_video_guide,
                    null);
                PopupWindow guidePopup = new PopupWindow(container, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
                guidePopup.setAnimationStyle(android.R.style.Animation_Toast);
                guidePopup.setOutsideTouchable(true);
                guidePopup.setClippingEnabled(false);
                guidePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                guidePopup.showAtLocation(ARMakeView.this, Gravity.NO_GRAVITY, parentWidth * 9 / 16,
                    ServiceLocator2.get(IARAdapter.class).getImeState()
                        + Global.imeOffsetY
                        + cameraHeight / 8);
                showVideoGuide = false;
                PreferenceManager.mmkvPreference
                    .putBoolean("has_arvideo_used", true).apply();
            }, 1000);
        }
    }

    /**
     * Pauses the camera, removes the gesture hint and stops its Lottie animation, dismisses the
     * pick-image hint and commits pending preference writes before the state is saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        if (arCamera != null) {
            arCamera.onPause();
        }

        if (gestureHintLayout != null
            && gestureHintLayout.getParent() == containerLayout) {
            containerLayout.removeView(gestureHintLayout);
            ((LottieAnimationView) gestureHintLayout.findViewById(R.id.iv_aremotion_gesture_hint))
                .cancelAnimation();
        }
        if (null != pickImageHintPopup && pickImageHintPopup.isShowing()) {
            pickImageHintPopup.dismiss();
        }

        PreferenceManager.mmkvPreference.apply();

        return super.onSaveInstanceState();
    }

    /**
     * Returns the camera area height as this view's height whatever the keymap size is.
     */
    @Override
    public int onKeymapSizeChanged(final int keymapWith, final int keymapHeight,
                                   final Rect decorRect) {
        return cameraHeight;
    }

    /**
     * isDestroyed is set first so the async music callback and the "too short" toast skip their
     * work. The method then spins up to about 1 s for an in-flight package load, closes popups,
     * pauses the camera, cancels a running recording and releases players, recorder, loader,
     * camera, handler messages, music and live-image helper.
     */
    @Override
    public void onDestory() {
        isDestroyed = true;

        long current = System.currentTimeMillis();
        while (!isLoadDone && System.currentTimeMillis() - current <= 1000) {

        }

        dismissAllPopups();
        if (arCamera != null) {
            arCamera.onPause();

            if (isRecording) {
                cancelRecordingInternal();
            }
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
        if (mediaTask != null) {
            mediaTask.release();
        }
        if (recordEncoder != null) {
            recordEncoder.release();
        }
        if (materialLoadThread != null) {
            materialLoadThread.release();
            materialLoadThread = null;
        }
        if (jumpFullHintPopup != null && jumpFullHintPopup.isShowing()) {
            jumpFullHintPopup.dismiss();
        }
        releaseResources();
        ARMusicManager.getInstance().clean();
        if (liveImageHelper != null) {
            liveImageHelper.destroy();
        }
    }

    /**
     * The engine must exist before initView, which uses emotionView and arCamera.
     */
    @Override
    public void onCreate() {
        initAREngine();
        isDestroyed = false;
        initView();
    }

    /**
     * Empties the camera's package path and cancels any recording.
     */
    @Override
    public void onConfigrationChanged() {
        if (arCamera != null) {
            arCamera.setARPackagePath("", null);
            arCamera.cancelRecording();
        }
    }

    // 删除ARMakeView时，做一些清理工作
    public void releaseResources() {
        if (arCamera != null) {
            reportPerfInfo();
            arCamera.removeFaceDetectorCallback(this);

            arCamera.destory();
            saveFaceTimeCost();
            saveRenderTimeCost();
        }
        uiHandler.removeCallbacksAndMessages(null);
        makeEncoder.release();
    }

    /**
     * Reports the segment performance text only when the camera returns one.
     */
    private void reportPerfInfo() {
        String info = arCamera.getSegmentPerfInfo();
        if (!TextUtils.isEmpty(info)) {
            ErrorAnalyzer.report(1808,
                info);
        }
    }

    /**
     * Initializes the AR API with the static builder, then creates the render view the camera
     * draws into, since the camera needs it.
     */
    private void initAREngine() {
        ARApi.init(Emotion.getIme(), sBuilder);
        emotionView = new AREmotionView(getContext());

        createCameraAndCallbacks();
    }

    /**
     * The low-performance flag comes from a stored result, falling back to the screen-scale check,
     * and the camera gets its inverse. This starts the package loader thread, schedules the
     * exposure bar to hide after 2 s, creates the encoder and registers this view for face, camera
     * and view-shown callbacks. A music trigger plays through the current MediaTask, if any.
     */
    public void createCameraAndCallbacks() {
        boolean isLowPerformance = PreferenceManager.mmkvPreference
            .getBoolean("phone_performance_result", isLowPerformanceDevice());

        arCamera = new ARCamera(getContext(), ARModuleManager.getModuleDir(),
            emotionView, !isLowPerformance, true);
        materialLoadThread = new MaterialLoadThread(arCamera);
        materialLoadThread.start();

        uiHandler.sendEmptyMessageDelayed(3, 2000);

        makeEncoder = new ARMakeEncoder(this);
        arCamera.addFaceDetectorCallbackList(this);
        arCamera.setCameraCallback(this);
        arCamera.setViewShownCallback(this);

        if (ARApi.isLogMode()) {
            // Only in log mode: the counters are kept here and written to the perf overlay on each
            // render-rate callback, so the other values appear with the next render update.
            arCamera.setLogCallback(new ARCamera.LogCallback() {
                private int faceCost;
                private int renderCost;
                private int renderRate;
                private int cameraRate;

                private String composePerfText() {
                    return "人脸耗时: " + faceCost + "ms\n渲染耗时: " + renderCost + "ms\n渲染帧率: " + renderRate + "fps"
                        + "\n摄像帧率: " + cameraRate + "fps";
                }

                @Override
                public void onDetectRate(int value) {
                    faceCost = value;
                }

                @Override
                public void onRenderRate(int value) {
                    renderCost = value;
                    if (perfTextView != null) {
                        perfTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                perfTextView
                                    .setText(composePerfText());
                            }
                        });
                    }

                }

                @Override
                public void onCalcFrameRate(int value) {
                    renderRate = value;
                }

                @Override
                public void onFrameRate(int value) {
                    cameraRate = value;
                }
            });
        }

        musicTriggerManager = new MusicTriggerManager(arCamera);
        musicTriggerManager.setCallback(new IMusicTriggerCallback() {
            @Override
            public void onTrigger(String path, int id, boolean isReset,
                                  int isLoop) {
                if (mediaTask != null) {
                    mediaTask.play(path, id, isReset, isLoop);
                }
            }
        });
    }

    /**
     * Screens whose scale exceeds 3.0 count as low performance.
     */
    private boolean isLowPerformanceDevice() {
        return ImeBaseGlobal.getScreenScale(ImeBaseGlobal.screenWidth, !ImeBaseGlobal.isLandscape) > 3.0F;
    }

    // 人脸检测结果回调，用于提示
    @Override
    public void onFaceBack(RenderType renderType, Faces faces) {
        boolean needFace = (renderType == RenderType.RENDER_TYPE_NORMAL
            && faces != null && faces.faceHint > 1)
            || faces == null || faces.count == 0;

        if (needFace) { // 检测不到人脸
            if (faceDetected) {
                faceDetected = false;
                uiHandler.sendEmptyMessageDelayed(8, 1500);
            } else {
                if (needRefresh) {
                    needRefresh = false;
                    uiHandler.sendEmptyMessageDelayed(8, 1500);
                }
            }

        } else { // 检测到人脸
            if (!faceDetected) {
                faceDetected = true;
                uiHandler.removeMessages(8);
                uiHandler.sendEmptyMessage(9);
            } else {
                if (needRefresh) {
                    needRefresh = false;
                    uiHandler.removeMessages(8);
                    uiHandler.sendEmptyMessage(9);
                }
            }
        }
    }

    // 发生错误时给用户提示
    @Override
    public void onError(final Throwable throwable) {
        post(new Runnable() {
            @Override
            public void run() {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    errorDialog = new InputAlertDialog(getContext());

                    errorDialog.setMessage(R.string.aremotion_ar_camera_error);
                    errorDialog.setPositiveButton(R.string.bt_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (Emotion.getIme() != null) {
                                    PermissionUtils.showPermissionSettings();
                                    ServiceLocator2
                                        .get(IARAdapter.class).hideSoft();
                                }
                            }
                        });
                    errorDialog.setCancelable(false);
                    Window window = errorDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.token = Emotion.getKeymapViewManager().getInputView().getWindowToken();
                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(lp);
                }
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }

                ErrorAnalyzer.report(1793,
                    throwable.getMessage());
            }
        });
    }

    /**
     * Stores the camera's average face detection time only when positive; any Throwable from the
     * camera is ignored so teardown continues.
     */
    private void saveFaceTimeCost() {
        try {
            if (arCamera != null) {
                int faceTime = (int) arCamera.getFaceDetectAvgCostTime();
                if (faceTime > 0) {
                    PreferenceManager.mmkvPreference.putInt("ar_face_time_cost", faceTime);
                }
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Same rule as the face timing: only positive averages are stored and errors are ignored.
     */
    private void saveRenderTimeCost() {
        try {
            if (arCamera != null) {
                int renderTime = (int) arCamera.getRenderAvgCostTime();
                if (renderTime > 0) {
                    PreferenceManager.mmkvPreference
                        .putInt("ar_render_time_cost",
                            renderTime);
                }
            }

        } catch (Throwable e) {

        }
    }

    /**
     * The first frame starts the encoder for the current type and is held. Each later frame
     * encodes the held bytes with the milliseconds since the previous frame; for example frames at
     * 1000, 1066 and 1133 ms encode the first with 66 ms and the second with 67 ms, and
     * finishEncode adds the last. Video frames also post message 14. The encode size entries 2, 0
     * and 1 fill the argument positions that startQuickRecording fills with 30, 360 and 480.
     */
    private void startRecording() {
        recordStartTime = System.currentTimeMillis();
        isRecording = true;
        recordStarted = true;

        isFirstFrame = true;
        arCamera.startRecording(startRecordCallback, new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] bytes, int channelCount,
                                       int sampleRate, int sampleCount, boolean finished) {
                if (isFirstFrame) {
                    isRecordIdle = false;
                    recordStartTime = System.currentTimeMillis();
                    audioData = bytes;
                    isFirstFrame = false;

                    int encodeType = recordType;
                    makeEncoder.startEncoding(encodeType);
                } else {
                    long second = System.currentTimeMillis();

                    makeEncoder.addFrame(audioData,
                        second - recordStartTime);
                    recordStartTime = second;
                    audioData = bytes;

                    if (recordType == 258) {
                        Message message = uiHandler.obtainMessage(14);
                        uiHandler.sendMessage(message);
                    }
                }
            }
        }, stopRecordCallback,
            makeEncoder.getEncodeSize(recordType)[2],
            makeEncoder.getEncodeSize(recordType)[0],
            makeEncoder.getEncodeSize(recordType)[1], false);
    }

    /**
     * Disables the record strip until message 5 re-enables it. The camera is only cancelled while
     * it is still recording; the encoder is flushed, the held frame dropped and the WAV recorder
     * stopped.
     */
    private void cancelRecordingInternal() {
        if (recordAdapter != null) {
            recordAdapter.disableTouch();
        }
        if (!isRecordIdle) {
            arCamera.cancelRecording();
            isRecordIdle = true;
        }
        makeEncoder.flushEncoding();
        audioData = null;
        stopAudioRecord();
    }

    /**
     * Blocks the calling thread for up to 1 s until stopRecordCallback marks the camera idle, then
     * posts the recording UI (10) and removes the face overlay (12).
     */
    private void stopRecordingAndWait() {
        arCamera.stopRecording();
        long current = System.currentTimeMillis();
        while (!isRecordIdle && System.currentTimeMillis() - current <= 1000) {

        }
        uiHandler.sendEmptyMessage(10);
        uiHandler.sendEmptyMessage(12);
    }

    /**
     * Single-frame capture for photos: the first data callback keeps the bytes, stops the camera
     * and restores isMaterialReady. stopRecordCallback then always finishes encoding, because the
     * type is 257.
     */
    private void startQuickRecording() {
        uiHandler.sendEmptyMessage(10);
        uiHandler.sendEmptyMessage(12);
        RecordingCallback recordingCallback = new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] bytes, int channelCount,
                                       int sampleRate, int sampleCount, boolean finished) {
                ARApi.log("onDataReceived : bytes length = " + bytes.length);
                audioData = bytes;
                arCamera.stopRecording();
                isMaterialReady = true;
            }
        };

        makeEncoder.startPhotoEncoding();

        recordCancelled = false;
        arCamera.startRecording(startRecordCallback, recordingCallback,
            stopRecordCallback, 30, 360, 480, false);
    }

    private void hideEffectPopup() {
        if (effectPopup.isShowing()) {
            effectPopup.dismiss();
        }
    }

    /**
     * Show restarts a 200 ms fade-in when the bar is hidden, no animator exists yet, or the bar is
     * visible and idle, cancels any running animation with its listeners removed so a fade-out
     * cannot hide the bar afterwards, and schedules a hide after 2 s. Hide fades out only when no
     * animator exists or the bar is visible and idle, so a running fade-in is never interrupted,
     * and sets GONE when it ends.
     */
    private void animateExposureBar(boolean show) {
        if (show) {
            if (exposureSeekBar.getVisibility() == GONE || exposureAnimator == null
                || (exposureSeekBar.getVisibility() == VISIBLE && !exposureAnimator.isRunning())) {
                if (exposureAnimator != null && exposureAnimator.isRunning()) {
                    exposureAnimator.removeAllListeners();
                    exposureAnimator.cancel();
                }

                exposureAnimator = ObjectAnimator.ofFloat(exposureSeekBar, "alpha", 0, 1);
                exposureAnimator.setDuration(200);
                exposureAnimator.start();

                exposureSeekBar.setVisibility(VISIBLE);
                uiHandler.sendEmptyMessageDelayed(3, 2000);
            }
        } else {
            if (exposureAnimator == null || (exposureSeekBar.getVisibility() == VISIBLE && !exposureAnimator.isRunning())) {
                exposureAnimator = ObjectAnimator.ofFloat(exposureSeekBar, "alpha", 1, 0);
                exposureAnimator.setDuration(200);

                exposureAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        exposureSeekBar.setVisibility(GONE);
                    }
                });
                exposureAnimator.start();
            }
        }
    }

    /**
     * Stops the WAV recorder only while it reports recording, so repeated calls are harmless.
     */
    private void stopAudioRecord() {
        if (recordEncoder != null && recordEncoder.isRecording()) {
            recordEncoder.stop();
        }
    }

    /**
     * A normal finish restores the top bar and stops the camera; encoding finishes through
     * stopRecordCallback because recordCancelled is still false.
     */
    @Override
    public void onFinish() { // 正常完成拍摄
        topLayout.setVisibility(VISIBLE);
        stopAudioRecord();
        stopRecordingAndWait();
    }

    /**
     * Same path as onFinish; used when the record strip reports a cancel that should still keep
     * what was recorded.
     */
    @Override
    public void onStop() {
        topLayout.setVisibility(VISIBLE);
        stopAudioRecord();
        stopRecordingAndWait();
    }

    /**
     * Setting recordCancelled before cancelling makes stopRecordCallback skip encoding for GIF and
     * video.
     */
    @Override
    public void onCancel() {
        recordCancelled = true;
        topLayout.setVisibility(VISIBLE);
        cancelRecordingInternal();
    }

    /**
     * Refuses while an error dialog is showing, a started recording was not cancelled, a recording
     * runs, or the WAV recorder failed to initialize. Otherwise it shows the translucent board
     * below this view and, when the material is ready, hides the top bar and starts recording. The
     * return value tells the caller whether recording started.
     */
    @Override
    public boolean canStart() {
        ARApi.log("[UI] on start");
        if ((errorDialog != null && errorDialog.isShowing())
            || (recordStarted && !recordCancelled) || isRecording) {
            return false;
        } else if (recordEncoder != null && !recordEncoder.isInitialized()) {
            return false;
        }

        ARApi.log("[UI] on start 2");
        recordCancelled = false;

        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null && !bottomBoardPopup.isShowing() && ViewCompat.isAttachedToWindow(this)) {
            bottomBoardPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, getBottomBoardOffset());
            bottomBoardPopup.update(Global.screenWidth, getBottomBoardHeight());
        }

        if (recordType == 258) {
            countTimeView.setVisibility(VISIBLE);
        }

        if (isMaterialReady) {
            topLayout.setVisibility(GONE);
            hideEffectPopup();

            startRecording();
        } else {
            ToastUtil.showText(getContext(),
                getContext().getResources().getString(R.string.aremotion_material_loading),
                Toast.LENGTH_SHORT);
        }

        if (jumpFullHintPopup != null && jumpFullHintPopup.isShowing()) {
            jumpFullHintPopup.dismiss();
        }
        return isMaterialReady;
    }

    /**
     * Blocks material taps in the panel while a live image loads; enableMaterialClick undoes it.
     */
    private void disableMaterialClick() {
        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            ArMaterialViewContainer materialViewContainer = (ArMaterialViewContainer) panelContainer.getMaterialView()
                .getView();
            materialViewContainer.clickable(false);
        }
    }

    /**
     * Reports whether the material panel is busy, or false when no panel container exists.
     */
    private boolean isMaterialPanelBusy() {
        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            return panelContainer.getMaterialView().isBusy();
        }
        return false;
    }

    private void enableMaterialClick() {
        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            ArMaterialViewContainer materialViewContainer = (ArMaterialViewContainer) panelContainer.getMaterialView()
                .getView();
            materialViewContainer.clickable(true);
        }

    }

    /**
     * y just below this view: IME offset plus the IME state offset plus this view's measured
     * height.
     */
    private int getBottomBoardOffset() {
        return Global.imeOffsetY
            + getMeasuredHeight()
            + ServiceLocator2.get(IARAdapter.class).getImeState();
    }

    /**
     * Height of the maker panel below this view, or 0 when no panel container exists.
     */
    private int getBottomBoardHeight() {
        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            return panelContainer.getMakeHeight();
        }
        return 0;
    }

    /**
     * performClick runs the hint's click listener, which removes it from containerLayout; the
     * removeView afterwards covers a hint that was not removed by the click.
     */
    private void removeGestureHint() {
        if (gestureHintLayout != null) {
            gestureHintLayout.performClick();
        }
        containerLayout.removeView(gestureHintLayout);
    }

    /**
     * Photo capture entry. Clearing isMaterialReady refuses a second tap until the captured frame
     * restores it.
     */
    @Override
    public void onClick() {
        if (isMaterialReady) {
            isMaterialReady = false;

            topLayout.setVisibility(VISIBLE);
            hideEffectPopup();

            startQuickRecording();
        } else {
            ToastUtil.showText(getContext(),
                getContext().getResources().getString(R.string.aremotion_material_loading),
                Toast.LENGTH_SHORT);
        }
    }

    /**
     * The countdown views may start only while the camera is idle.
     */
    @Override
    public boolean isEnable() {
        return isRecordIdle;
    }

    /**
     * Action 111 remembers the pending material. Action 444 removes it, re-derives currentMaterial
     * and either clears the face model (category 3, live type 2) or releases the material. Action
     * 222 applies the material only if it is still pending and nothing records: category 3 layers
     * it onto a live photo by live type, other categories replace every selection and post message
     * 6.
     */
    @Override
    public void onMaterialSelected(final ARMaterial material,
                                   final ARMaterialCategroyList.ARMaterialCategroy categoryInfo,
                                   final int curAction) {
        this.categoryInfo = categoryInfo;
        updateFaceErrorVisibility();

        if (curAction == 111) { // 选中
            pendingMaterial = material;
        }

        if (curAction == 444) { // 不选中
            if (mediaTask != null && currentMaterial == mediaTask.getMaterial()) {
                mediaTask.release();
                mediaTask = null;
            }
            materialRecordHelper.remove(material.getId());
            pendingMaterial = null;
            currentMaterial = materialRecordHelper.getPrimaryMaterial();
            isMaterialReady = true;

            if (null != hintPopup && hintPopup.isShowing()) {
                hintPopup.dismiss();
            }

            if (categoryInfo.getCate() == 3) {
                if (material.getLiveType() == 2 && liveImageHelper != null) {
                    liveImageHelper.setFaceModelPath("");
                }
            } else {
                releaseMaterial();
            }
        }

        // Live types 1 and 2 become current before the category branch, so the live-photo path
        // below reads this material as currentMaterial.
        if (curAction == 222 && !isRecording && pendingMaterial == material) {
            if (material.getLiveType() == 1 || material.getLiveType() == 2) {
                currentMaterial = pendingMaterial;
            }

            // Outside category 3 only one material is kept, the players are released and live
            // capture paused before message 6 loads the new package.
            if (categoryInfo.getCate() != 3) {
                materialRecordHelper.clear();
                materialRecordHelper.addMaterial(material);
                currentMaterial = material;

                if (mediaTask != null) {
                    mediaTask.release();
                    mediaTask = null;
                }

                if (bgmPlayer != null) {
                    bgmPlayer.release();
                    bgmPlayer = null;
                }

                if (liveImageHelper != null) {
                    liveImageHelper.pauseCapture();
                }

                isMaterialReady = true;
                // 展示loading动画
                postMaterialMessage(material);
            } else {
                // currentMaterial was set to this material above, so livePhotoMaterial becomes the
                // selected material, used later by onComplete.
                if (material.getLiveType() == 1) {
                    livePhotoMaterial = currentMaterial;
                    // Id -100 is a custom photo material carrying its own photo path; other
                    // live-photo materials read their image and parameters from the package's
                    // config.json, and when that fails only a log line is written.
                    if (material.getId() == -100) {
                        imagePath = ((CustomPhotoMaterial) material).getPhotoPath();

                        liveImageHelper = new LiveImageHelper(getContext(), arCamera, 769, ARMakeView.this);
                        liveImageHelper.setMaterial((CustomPhotoMaterial) material);
                    } else {
                        String packagePath = ARMaterialManager.getPackageDir(material);
                        File configFile = new File(packagePath, "config.json");
                        if (configFile.exists()) {
                            String[] params = ARUtils.getPackageFiles(configFile.getAbsolutePath());
                            if (params == null) {
                                ARApi.log("[ERROR] : LIVE IMAGE TEMPLATE NOT EXSIT");
                            } else {
                                imagePath = params[0];
                                uiHandler.sendEmptyMessage(0);

                                liveImageHelper = new LiveImageHelper(getContext(), arCamera, 770, ARMakeView.this);
                                liveImageHelper.startFromParams(params);
                            }
                        }
                    }
                } else if (material.getLiveType() == 2) {
                    materialRecordHelper.addMaterial(material);
                    if (liveImageHelper != null) {
                        liveImageHelper.setFaceModelPath(ARMaterialManager.getPackageDir(material));
                    }
                } else if (material.getLiveType() == 3) {
                    materialRecordHelper.addMaterial(material);
                    if (liveImageHelper != null) {
                        liveImageHelper.setFakeFaceInfo(ARMaterialManager.getPackageDir(material));
                    }

                    // The flip button state is updated on the main thread: id -101 keeps flipping
                    // enabled, any other layered face disables it.
                    RxUtils.mainThreadExecutor().execute(() -> {
                        if (material.getId() == -101) {
                            flipCameraView.setImageResource(R.drawable.ar_flip_camera);
                            flipCameraLayout.setDoClick(true);
                        } else {
                            flipCameraView.setImageResource(R.drawable.ar_flip_camera_disable);
                            flipCameraLayout.setDoClick(false);
                        }
                    });

                }
            }
        }
    }

    /**
     * Category 2 shows the jump-full button and, once per preference, a hint bubble placed after
     * layout: x is the button center minus 15.5 percent of the bubble width, y is the bubble
     * height above the button. Other categories hide both.
     */
    @Override
    public void onCategorySelected(
        final ARMaterialCategroyList.ARMaterialCategroy categoryInfo) {
        this.currentCategory = categoryInfo;
        if (categoryInfo.getCate() == 2) {
            jumpFullLayout.setVisibility(View.VISIBLE);
            if (jumpFullHintPopup == null && !PreferenceManager.mmkvPreference
                .getBoolean("ar_jump_full_hint_show", false)) {
                ImageView popImageView = new ImageView(getContext());
                popImageView.setImageResource(R.drawable.ar_jump_full_pop_bg);

                jumpFullHintPopup = new PopupWindow(popImageView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

                DensityUtils.postOnLayout(jumpFullView, view -> {
                    int[] location = new int[2];
                    jumpFullView.getLocationInWindow(location);
                    popImageView.measure(0, 0);
                    jumpFullHintPopup.showAtLocation(jumpFullView,
                        Gravity.TOP | Gravity.LEFT,
                        (int) (jumpFullView.getLeft()
                            + jumpFullView.getWidth() / 2
                            - popImageView.getMeasuredWidth() * 0.155),
                        location[1] - popImageView
                            .getMeasuredHeight());
                });

                PreferenceManager.mmkvPreference
                    .putBoolean("ar_jump_full_hint_show",
                        true)
                    .apply();
            }
        } else {
            jumpFullLayout.setVisibility(View.GONE);
            if (jumpFullHintPopup != null) {
                jumpFullHintPopup.dismiss();
            }
        }
    }

    /**
     * currentMaterial was just set to the new material, so the 200 ms delay applies when the newly
     * selected material is LIVE2D.
     */
    private void postMaterialMessage(final ARMaterial material) {
        Message message = uiHandler.obtainMessage(6);
        message.obj = material;
        // Live2D 素材延迟切换
        if (currentMaterial.getType() == ARMaterialType.LIVE2D) {
            uiHandler.sendMessageDelayed(message, 200);
        } else {
            uiHandler.sendMessage(message);
        }
    }

    /**
     * When the maker popup is not showing and the view is attached, it is placed at emotionView's
     * window position and stretches to the right edge; the very first show is skipped for a LIVE2D
     * material. When it was showing, it is dismissed and shown again 100 ms later through startAR.
     */
    public void showPanel() {
        if (!isDestroyed) {
            if (!popupView.isShowing() && ViewCompat
                .isAttachedToWindow(this)) {
                if (currentMaterial != null) {
                    if (ARMaterialType.LIVE2D == currentMaterial.getType()) {
                        if (isFirstPopupShow) {
                            isFirstPopupShow = false;
                            return;
                        }
                    }
                }

                int[] location = getArEmotionViewWindowPosition();
                popupView.setWidth(parentWidth - location[0]);
                popupView.showAtLocation(ARMakeView.this,
                    Gravity.TOP | Gravity.LEFT, location[0],
                    location[1]);
                EmotionViewFactory.getInstance()
                    .getView(AREmotionPanelContainer.class)
                    .updateShadowLayout(false);
                isFirstPopupShow = false;
            } else if (popupView.dismissIfShowing()) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAR();
                    }
                }, 100);
            }
        }
    }

    /**
     * Marks the view destroyed so later async callbacks skip their work, then cancels any camera
     * recording.
     */
    public void cancelRecordingForExit() {
        if (arCamera != null) {
            isDestroyed = true;
            arCamera.cancelRecording();
        }
    }

    /**
     * Keeps the maker popup at emotionView's window position after layout changes.
     */
    private void updateLoadingPopupPosition() {
        if (popupView != null && popupView.isShowing()) {
            int[] location = getArEmotionViewWindowPosition();
            popupView.update(location[0], location[1], parentWidth - location[0],
                cameraHeight);
        }
    }

    public int[] getMakeViewWindowPosition() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }

    public int[] getArEmotionViewWindowPosition() {
        int[] location = new int[2];
        emotionView.getLocationInWindow(location);
        return location;
    }

    /**
     * Each layout pass repositions the maker popup and, when a live-image helper exists, its
     * popups to this view's window position.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
                            final int b) {
        super.onLayout(changed, l, t, r, b);
        updateLoadingPopupPosition();

        if (liveImageHelper != null) {
            int[] location = getMakeViewWindowPosition();
            liveImageHelper.updatePopupPosition(location[0], location[1]);
        }
    }

    @Override
    public void startAR() {
        showPanel();
    }

    /**
     * Only acts after the jump-full button was pressed: opens the full-screen recorder as a new
     * task, passing the category id and current material id when the category is 2, then clears
     * the pending flag.
     */
    @Override
    public void stopAR() {
        if (jumpFullPending) {
            Intent intent = new Intent();
            intent.setClass(Emotion.getIme(), ARFullRecordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (currentCategory != null) {
                if (currentCategory.getCate() == 2) {
                    intent.putExtra("ar_full_init_cate", currentCategory.getId());
                    if (currentMaterial != null) {
                        intent.putExtra("ar_full_init_material", currentMaterial.getId());
                    }
                }
            }

            Emotion.getIme().startActivity(intent);
            jumpFullPending = false;
        }
    }

    private void setTaiheLogoVisibility(int visibility) {
        if (taiheLogoView != null) {
            taiheLogoView.setVisibility(visibility);
        }
    }

    /**
     * Hides the face-error overlay while a live-photo material is active, keeping its place in the
     * layout.
     */
    private void updateFaceErrorVisibility() {
        if (faceErrorLayout != null) {
            if (materialRecordHelper.isLivePhotoEmpty()) {
                faceErrorLayout.setVisibility(VISIBLE);
            } else {
                faceErrorLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /******
     * 完成编码回调
     ******/
    @Override
    public void onEncodeClose(boolean success) {
        Message msg = uiHandler.obtainMessage(2);
        msg.obj = success;
        uiHandler.sendMessage(msg);
    }

    /**
     * Message 5 resets the record strip and flags after a cancelled encode.
     */
    @Override
    public void onEncodeCancel() {
        uiHandler.sendEmptyMessage(5);
    }

    /**
     * Returns the screen width and camera height used to size the 3:4 camera box.
     */
    public int[] getParentSize() {
        return new int[]{parentWidth, cameraHeight};
    }

    /******
     * Live Image Listener
     ******/

    @Override
    public void onLoadingStart() {
        showLoadingPopup();
        disableMaterialClick();
    }

    /**
     * The live image is ready: the selection becomes just the live-photo material, the panel
     * enters live-photo mode and controls are reapplied. Message 4 with livePhotoMaterial then
     * finishes setup only if that material is still current.
     */
    @Override
    public void onComplete() {
        materialRecordHelper.clear();
        materialRecordHelper.addMaterial(livePhotoMaterial);

        EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class)
            .getMaterialView()
            .enterLivePhotoMode(livePhotoMaterial, categoryInfo);

        hideLoadingPopup();
        enableMaterialClick();

        if (gestureHintLayout != null) {
            removeGestureHint();
        }
        topLiveImageView.setImageDrawable(null);
        bottomLiveImageView.setImageDrawable(null);
        applyRenderType(livePhotoMaterial);
        applyMaterialUi(livePhotoMaterial);

        isLoadDone = true;

        Message message = uiHandler.obtainMessage(4);
        message.obj = livePhotoMaterial;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onFaceInfoStart() {
        showLoadingPopup();
    }

    /**
     * A layered face was applied: loading ends and message 4 finishes setup for currentMaterial,
     * as after a normal package load.
     */
    @Override
    public void onFaceInfoApplied() {
        hideLoadingPopup();

        if (gestureHintLayout != null) {
            removeGestureHint();
        }
        topLiveImageView.setImageDrawable(null);
        bottomLiveImageView.setImageDrawable(null);
        applyRenderType(currentMaterial);
        applyMaterialUi(currentMaterial);

        isLoadDone = true;

        Message message = uiHandler.obtainMessage(4);
        message.obj = currentMaterial;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onFakeFaceStart() {
        updateFaceErrorVisibility();
    }

    /**
     * Live-image adjustment takes over the screen, so the maker view is paused and every popup
     * closed.
     */
    @Override
    public void onAdjustStart() {
        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            panelContainer.pauseMakeView();
        }

        dismissAllPopups();
        hideLoadingPopup();
    }

    /**
     * Cancelling the adjustment drops all selected materials and restores the panel and material
     * clicks.
     */
    @Override
    public void onAdjustCancelled() {
        materialRecordHelper.clear();
        releaseMaterial();
        refreshPanel();
        hideLoadingPopup();
        enableMaterialClick();
        resetPanelItem();
    }

    /**
     * Only error code 0 returns to the panel; other codes leave the screen as it is.
     */
    @Override
    public void onSaveResult(int errorCode) {
        if (0 == errorCode) {
            refreshPanel();
        }
    }

    /**
     * The live-image helper is recording, so the maker view is paused, popups closed and the
     * floating menu disabled through RxBus.
     */
    @Override
    public void onRecordStart() {
        AREmotionPanelContainer panelContainer = EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class);
        if (panelContainer != null) {
            panelContainer.pauseMakeView();
        }

        dismissAllPopups();

        RxBus.get().post("fab_state_change",
            new FabStateChangeMsg(false, false));
    }

    /**
     * jumpPop additionally clears the selected materials and resets the panel item; in both cases
     * the panel returns and material clicks are re-enabled.
     */
    @Override
    public void onCancelWithFlag(final boolean jumpPop) {
        if (jumpPop) {
            materialRecordHelper.clear();
            releaseMaterial();
            resetPanelItem();
        }
        refreshPanel();
        hideLoadingPopup();
        enableMaterialClick();
    }

    @Override
    public void onFinished() {
        refreshPanel();
    }


    /**
     * 771 drops back to camera mode and shows the face overlay; 775 reverts the picked image with
     * a toast; 776 fully resets materials, the panel item and the floating menu before the toast.
     * Material clicks are re-enabled for every type.
     */
    @Override
    public void onError(int type) {
        enableMaterialClick();
        switch (type) {
            case 771: // 无脸
                hideLoadingPopup();
                uiHandler.sendEmptyMessage(8);
                arCamera.changeToCameraMode();
                break;
            case 775:
                showLiveImageError();
                break;
            case 776:
                hideLoadingPopup();
                materialRecordHelper.clear();
                releaseMaterial();
                resetPanelItem();
                refreshPanel();
                RxBus.get().post("fab_state_change",
                    new FabStateChangeMsg(false, true));
                EmotionToastUtil.showToast(R.string.ar_liveimage_err, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBeforeFinish() {
        showLoadingPopup();
    }

    @Override
    public void onCleanup() {
        hideLoadingPopup();
    }

    /**
     * Resets the material panel's current item to index 1 with no material.
     */
    private void resetPanelItem() {
        EmotionViewFactory.getInstance()
            .getView(AREmotionPanelContainer.class)
            .getMaterialView().setCurItem(1, null);
    }
}
