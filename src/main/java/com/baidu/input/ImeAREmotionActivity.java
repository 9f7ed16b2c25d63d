/*
 * Runs a camera screen that applies AR face-effect materials and turns the result into an MP4
 * clip, a GIF or a single PNG. The preview is a 3:4 area sized from the keyboard width, with
 * bottom panels filling the rest of the real screen height. Choosing a material posts messages to
 * uiHandler on the main thread; these load the material package into ARCamera, or download it
 * first, and show hints once the package reports ready. While recording, ARCamera frame callbacks
 * are forwarded as messages to encodeHandler on a background HandlerThread; its callback object,
 * given this activity as close listener, reports back through onEncodeClose or onEncodeCancel. The
 * close message then opens the preview activity with the output paths. Shared flags such as
 * materialReady, isRecording and faceDetected decide what the controls allow and when the "no
 * face" overlay appears.
 */
package com.baidu.input;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.ThemeStatLogger;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.AREmotionView;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.skyhandwriting.ICameraCallback;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.SystemPropertiesUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.emotion.type.ar.armake.PerformanceUtil;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialType;
import com.baidu.input.emotion.type.ar.armake.materialcategory.MaterialFragment;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.ime.aremotion.CountDownView;
import com.baidu.input.ime.aremotion.EncodeCloseCallback;
import com.baidu.input.ime.aremotion.EncodeHandlerCallback;
import com.baidu.input.ime.aremotion.FrameData;
import com.baidu.input.ime.aremotion.InitData;
import com.baidu.input.emotion.type.ar.armake.RecordEncoder;
import com.baidu.input.emotion.type.ar.armake.TopRelativeLayout;
import com.alexvasilkov.gestures.Settings;
import com.baidu.input.ime.aremotion.gestureview.views.TransparentGestureImageView;
import com.baidu.input.emotion.type.ar.armake.materialcategory.CategoryRecyclerviewAdapter;
import com.baidu.input.emotion.type.ar.armake.materialcategory.ContentPagerAdapter;
import com.baidu.input.ime.aremotion.recordtype.AutoLocateHorizontalView;
import com.baidu.input.ime.aremotion.recordtype.RecordTypeAdapter;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself in onCreate as ARCamera's camera-error and face-detector callback, and as the
 * encoder's close callback; all three are unregistered or cleared in onDestroy so no callback
 * reaches a destroyed activity.
 */
public class ImeAREmotionActivity extends FragmentActivity implements ICameraCallback, IFaceDetectorCallback, EncodeCloseCallback {

    static {
        // Runs once when the class loads, before any instance exists, so ARApi is initialised
        // before onCreate builds an ARCamera. The licence file is copied again from assets when it
        // is missing or shorter than 256 bytes.
        File licFile = new File(FilesManager.getInstance()
                .getFilePath("licence_ar"));
        if (!licFile.exists() || licFile.length() < 256) {
            FileUtils.copyAssetToFile(Global.getAppContext(), "licence_ar", licFile.getAbsolutePath());
        }
        // The builder is passed the absolute path of the licence file prepared just above, and the
        // device info string is built by appending Global.deviceParams to a fixed prefix.
        ARApi.Builder builder = new ARApi.Builder()
                .setCertPath(licFile.getAbsolutePath())
                .setAdvancedMode(true)
                .setDevinfo("&cen=ua_cuid_uc_mc" + Global.deviceParams)
                .setTestUrl(false)
                .setLog(false)
                .setUE2(true);
        ARApi.init(Global.getAppContext(), builder);
    }

    /**
     * Holds two independent sets of message codes: one for uiHandler and one for encodeHandler.
     * The values overlap (for example 0 and 2 appear in both), so a code only has meaning together
     * with the handler it is sent to.
     */
    private static final class Constants {
        // messages handled by uiHandler
        static final int MSG_SHOW_LOADING_POPUP = 0;
        /**
         * Every code below is handled in the switch in uiHandler.handleMessage; a code with no
         * case there is ignored by the default branch.
         */
        static final int MSG_DISMISS_LOADING_POPUP = 1;
        static final int MSG_CODEC_CLOSE = 2;
        static final int MSG_DISMISS_EXPOSURE_BAR = 3;
        static final int MSG_MATERIAL_READY = 4;
        static final int MSG_CODEC_CANCEL = 5;
        static final int MSG_MATERIAL_CLICK = 6;
        static final int MSG_DOWNLOAD_MATERIAL_FINISH = 7;
        static final int MSG_RENDER_HINT = 8;
        static final int MSG_RESULT_HINT = 9;
        static final int MSG_SHOW_FULL_LOADING_POPUP = 10;
        static final int MSG_DISMISS_FULL_LOADING_POPUP = 11;
        static final int MSG_RESET_AREMOTION = 12;
        static final int MSG_DISMISS_HINT = 13;
        static final int MSG_UPDATE_RECORD_TIME = 14;

        // messages handled by encodeHandler
        static final int MSG_CODEC_INIT = 0;
        static final int MSG_CODEC_FRAME = 1;
        static final int MSG_CODEC_FINISH = 2;
        static final int MSG_CODEC_RESET = 3;
    }

    /**
     * Index of the visible page in contentViewPager, which is also the index into categoryList and
     * materialFragments; updated by onPageSelected and applyIntentMaterial and used to limit
     * fragment refreshes to nearby pages.
     */
    private int currentPageIndex;
    private TopRelativeLayout closeLayout;
    private ImageView pickImageView;
    private ImageView effectChangeView;
    private ImageView flipCameraView;
    private ImageView closeView;
    private LinearLayout materialIconLayout;
    private ImageView materialIconView;
    private RecyclerView categoryRecyclerView;
    private ViewPager contentViewPager;
    private SeekBar exposureSeekBar;
    private RelativeLayout previewResultLayout;
    private ImageView topPreviewView;
    private ImageView bottomPreviewView;
    private PopupWindow loadingPopup;
    private PopupWindow fullLoadingPopup;
    private PopupWindow pickImageHintPopup;
    private RelativeLayout faceDetectErrorLayout;
    private RelativeLayout gestureHintLayout;
    private AutoLocateHorizontalView recordTypeView;
    private AlertDialog cameraErrorDialog;
    private TextView countTimeView;
    /**
     * 文件缓存, gif编码的中间产物
     */
    private String cachePath;
    /**
     * gif最终产物保存的路径
     */
    private String gifPath;
    /**
     * mp4最终产物保存的路径
     */
    private String mp4Path;
    /**
     * png最终产物保存的路径前缀
     */
    private String pngPath;
    /**
     * Background thread whose looper backs encodeHandler, so frame encoding never runs on the main
     * thread; started in onCreate and quit in onDestroy.
     */
    private HandlerThread encoderThread;
    private ARCamera arCamera;
    private RelativeLayout containerLayout;
    private TransparentGestureImageView gestureImageView;
    private LinearLayout topLayout;
    private AREmotionView arEmotionView;
    private RelativeLayout bottomNormalLayout;
    private RelativeLayout bottomCategoryLayout;
    private CountDownView countDownView;
    private TopRelativeLayout pickImageLayout;
    private TopRelativeLayout effectChangeLayout;
    private TopRelativeLayout flipCameraLayout;
    /**
     * True until the one-time video guide popup has been shown; read from the "has_arvideo_used"
     * preference and cleared in onWindowFocusChanged.
     */
    private boolean showVideoGuide;
    /**
     * Audio recorder writing voice.wav under the "/arraw" directory; started only for MP4
     * recording when RECORD_AUDIO is granted and stopped through stopVoiceRecord.
     */
    private RecordEncoder recordEncoder;

    /**
     * Main-looper handler that receives work from camera, download, encoder and face-detector
     * callbacks, so every view change they cause happens on the UI thread. Codes come from the
     * first block of Constants.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SwitchIntDef")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by onEncodeClose when the encoder has finished; obj carries a Boolean
                // success flag. The record button is re-enabled and the full-screen loading popup
                // removed before branching on the result.
                case Constants.MSG_CODEC_CLOSE:
                    countDownView.setEnabled(true);
                    dismissFullLoadingPopup();
                    final boolean encodeSuccess = (boolean) msg.obj;
                    if (encodeSuccess) {
                        String recordStatisticType = "";
                        // The recordType values match the record type selector positions: 0 is
                        // MP4, 1 is GIF and 2 is PNG capture.
                        if (recordType == 1) {
                            recordStatisticType = "gif";
                        } else if (recordType == 2) {
                            recordStatisticType = "png";
                        } else if (recordType == 0) {
                            recordStatisticType = "mp4";
                        }
                        String cameraType = arCamera.isDefaultCamera() ? "default" : "custom";
                        String sourceType = gestureImageView.getVisibility() == View.VISIBLE ? "image" :
                                "capture";
                        // The event string joins output kind, camera and source; for example a GIF
                        // made with the default camera over the live preview gives
                        // "gif_default_capture", while a visible gestureImageView (a picked photo)
                        // gives "image" as source.
                        StatisticsManager2.getInstance()
                                .addStringEvent(50180, recordStatisticType + "_" + cameraType + "_" + sourceType);
                        StatisticsManager2.getInstance()
                                .addIntEvent(50187, selectedMaterial == null ? 0 : selectedMaterial.getId());

                        // Request code 1 is handled in onActivityResult, which finishes this
                        // screen when the preview returns "finish". The width and height put below
                        // match the sizes given to the encoder: 300x400 for MP4, 228x304 for GIF,
                        // 720x960 for PNG.
                        Intent intent = new Intent(ImeAREmotionActivity.this, ImeARPreviewActivity.class);
                        switch (recordType) {
                            case 0:
                                intent.putExtra("record_type", 0);
                                intent.putExtra("mp4_path", mp4Path);
                                intent.putExtra("image_width", 300);
                                intent.putExtra("image_height", 400);
                                intent.putExtra("material_id",
                                        selectedMaterial == null ? -1 : selectedMaterial.getId());
                                break;
                            case 1:
                                intent.putExtra("record_type", 1);
                                // GIF output gets both the intermediate cache path and the final
                                // path, so the preview screen can reach both.
                                intent.putExtra("cache_path", cachePath);
                                intent.putExtra("gif_path", gifPath);
                                intent.putExtra("image_width", 228);
                                intent.putExtra("image_height", 304);
                                intent.putExtra("material_id",
                                        selectedMaterial == null ? -1 : selectedMaterial.getId());
                                break;
                            case 2:
                                intent.putExtra("record_type", 2);
                                intent.putExtra("png_path", pngPath);
                                intent.putExtra("image_width", 720);
                                intent.putExtra("image_height", 960);
                                intent.putExtra("material_id",
                                        selectedMaterial == null ? -1 : selectedMaterial.getId());
                                break;
                        }
                        startActivityForResult(intent, 1);
                    } else {
                        // On failure a dialog is shown only while the activity is not finishing,
                        // so no dialog is attached to a window that is going away; it is not
                        // cancelable, so the user must confirm, which closes this screen.
                        if (!ImeAREmotionActivity.this.isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImeAREmotionActivity.this);
                            builder.setMessage(R.string.aremotion_encode_error)
                                    .setPositiveButton(getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            ImeAREmotionActivity.this.finish();
                                        }
                                    }).setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                    break;
                case Constants.MSG_SHOW_LOADING_POPUP:
                    showLoadingPopup();
                    break;
                case Constants.MSG_DISMISS_LOADING_POPUP:
                    dismissLoadingPopup();
                    break;
                // Sent by onEncodeCancel when the encoder drops the recording; the toast tells the
                // user the recording was too short and the button is unlocked again.
                case Constants.MSG_CODEC_CANCEL:
                    countDownView.setEnabled(true);
                    dismissFullLoadingPopup();
                    ToastUtil.showText(ImeAREmotionActivity.this,
                            getResources().getString(R.string.aremotion_record_too_short), Toast.LENGTH_SHORT);
                    break;
                // Posted with a 1500 ms delay by onFaceBack when a usable face is lost. The
                // overlay is shown only when a material is selected, its package is ready and
                // neither loading popup is visible; in any other state the overlay is removed
                // instead.
                case Constants.MSG_RENDER_HINT:
                    if (selectedMaterial != null && materialReady && !loadingPopup.isShowing() && !fullLoadingPopup.isShowing()) {
                        // The overlay is built lazily on first use and then reused, with an icon
                        // above a centred white 15sp label.
                        if (faceDetectErrorLayout == null) {
                            faceDetectErrorLayout = new RelativeLayout(ImeAREmotionActivity.this);
                            TextView errorText = new TextView(ImeAREmotionActivity.this);
                            RelativeLayout.LayoutParams errorTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            errorTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            errorText.setText(R.string.aremotion_face_detect_error);
                            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            errorText.setTextColor(Color.WHITE);
                            errorText.setCompoundDrawablePadding((int) (13 * displayMetrics.density));
                            errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aremotion_face_detect_error, 0, 0);

                            faceDetectErrorLayout.addView(errorText, errorTextLayoutParams);
                        }

                        // Attached only if not already attached and the gesture hint is not on
                        // screen, so the two overlays never stack. It covers the 3:4 preview: with
                        // a keyboard width of 1080 px it is 1080 x 1440 px.
                        if (faceDetectErrorLayout.getParent() == null) {
                            if (gestureHintLayout == null || gestureHintLayout.getParent() == null) {
                                RelativeLayout.LayoutParams faceDetectErrorLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, Global.keyboardWidthDefault * 4 / 3);
                                containerLayout.addView(faceDetectErrorLayout, faceDetectErrorLayoutParams);
                            }

                        }
                    } else {
                        if (faceDetectErrorLayout != null && faceDetectErrorLayout.getParent() == containerLayout) {
                            containerLayout.removeView(faceDetectErrorLayout);
                        }
                    }
                    break;
                // Sent when a usable face is found again; removes the overlay if it is currently
                // in containerLayout.
                case Constants.MSG_RESULT_HINT:
                    if (faceDetectErrorLayout != null && faceDetectErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceDetectErrorLayout);
                    }
                    break;
                case Constants.MSG_DISMISS_EXPOSURE_BAR:
                    toggleExposureBar(false);
                    break;
                // Sent from ARCamera's SetPackageCallback once a package is loaded. The loading
                // popup is dismissed and the current exposure slider value is applied to the
                // camera again before checking whether this material is still the selected one.
                case Constants.MSG_MATERIAL_READY:
                    dismissLoadingPopup();
                    if (exposureSeekBar != null) {
                        // Slider progress 0..100 is mapped to 0..1 compensation, so the initial
                        // progress of 50 gives 0.5.
                        float progress = exposureSeekBar.getProgress() / 100F;
                        arCamera.setExposureCompensation(progress);
                    }
                    ARMaterial loadMaterial = (ARMaterial) msg.obj;
                    // A package that finishes loading after the user picked another material (or
                    // none) does not mark the current selection ready or show its hints.
                    if (selectedMaterial == loadMaterial) {
                        // faceHintPending makes the next onFaceBack re-send a hint message even if
                        // the face state did not change, so the overlay matches the newly loaded
                        // material.
                        faceHintPending = true;
                        materialReady = true;
                        if (!TextUtils.isEmpty(loadMaterial.getHintString())) {
                            TextView msgView = new TextView(ImeAREmotionActivity.this);
                            msgView.setText(loadMaterial.getHintString());
                            msgView.setTextColor(getResources().getColor(R.color.aremotion_toast_color));
                            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            // The toast sits two thirds of the keyboard width from the top, i.e.
                            // halfway down the 4/3 preview, minus the status bar: width 1080 and a
                            // 72 px status bar give 720 - 72 = 648 px.
                            int toastOffsetY = Global.keyboardWidthDefault * 4 / 6;
                            ToastUtil.postToast(ToastUtil.BDToast.builder(ImeAREmotionActivity.this).setDuration(Toast.LENGTH_LONG).setGravity(Gravity.TOP).setX(0).setY(toastOffsetY - getStatusBarHeight()).setView(msgView).build(), 0);
                        }
                        IPreference prefs = PreferenceManager.mmkvPreference;
                        // The pick-image hint is shown only for NORMAL materials and only once per
                        // install, because the flag is stored right after showing it;
                        // MSG_DISMISS_HINT closes it after 5 seconds.
                        if(selectedMaterial.getType() == ARMaterialType.NORMAL && !prefs.getBoolean("ar_emotion_pick_image_hint", false)) {
                            RelativeLayout hintPopup = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_pick_image_hint_popupwindow, null);
                            pickImageHintPopup = new PopupWindow(hintPopup, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            pickImageHintPopup.setClippingEnabled(false);
                            int[] points = new int[2];
                            pickImageView.getLocationOnScreen(points);
                            // x is the centre of the pick button minus 20dp and y is just below
                            // the button on screen; e.g. density 3, left 30 and width 120 give 30
                            // + 60 - 60 = 30 px.
                            pickImageHintPopup.showAtLocation(pickImageView, Gravity.LEFT|Gravity.TOP, (int)(pickImageView.getLeft() + pickImageView.getWidth() / 2 - 20 * displayMetrics.density), points[1] + pickImageView.getHeight());
                            prefs.putBoolean("ar_emotion_pick_image_hint", true);
                            prefs.apply();
                            pickImageHintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Clearing the field on dismiss keeps MSG_DISMISS_HINT and
                                    // onPause from acting on a popup that is already gone.
                                    pickImageHintPopup = null;
                                }
                            });

                            uiHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS_HINT, 5000);
                        }
                        // Index 0 text picture of the material; when it exists it is drawn over
                        // the preview at the top or bottom, depending on the material's position
                        // type.
                        String text = ARMaterialManager.getTextPicPath(loadMaterial, 0);
                        if (!TextUtils.isEmpty(text)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A bounds-only decode fills outWidth and outHeight without allocating
                            // pixels; those sizes are used to set the scaling pivot below.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(text, options);
                            // density / 3 keeps the image at its pixel size on a density-3 screen,
                            // and fixScale also scales by keyboard width against 207dp: density 3
                            // and width 1080 give 1 * 1080 / 621, about 1.74.
                            float scale = displayMetrics.density / 3;
                            float fixScale = scale * (Global.keyboardWidthDefault / (207F * displayMetrics.density));
                            // Using the material update time as cache key means a material whose
                            // images change gets a new cache entry instead of the old bitmap.
                            ImageOption option = imageOptionBuilder.cacheKey(String.valueOf(loadMaterial.getUpdateTime()))
                                    .build();
                            switch (loadMaterial.getPositionType()) {
                                // Position 1 places the image at the bottom with the pivot at its
                                // bottom centre, so scaling grows upward from the bottom margin.
                                // Position 2 uses the top view with a top-centre pivot. Any other
                                // position leaves both views empty, since selectMaterial cleared
                                // them.
                                case 1:
                                    topPreviewView.setImageDrawable(null);
                                    ImageLoader.with(ImeAREmotionActivity.this)
                                            .load(Scheme.FILE.wrap(text))
                                            .apply(option)
                                            .into(bottomPreviewView);
                                    bottomPreviewView.setPivotX(options.outWidth / 2);
                                    bottomPreviewView.setPivotY(options.outHeight);
                                    bottomPreviewView.setScaleX(fixScale);
                                    bottomPreviewView.setScaleY(fixScale);
                                    break;
                                case 2:
                                    bottomPreviewView.setImageDrawable(null);
                                    ImageLoader.with(ImeAREmotionActivity.this)
                                            .load(Scheme.FILE.wrap(text))
                                            .apply(option)
                                            .into(topPreviewView);
                                    topPreviewView.setPivotX(options.outWidth / 2);
                                    topPreviewView.setPivotY(0);
                                    topPreviewView.setScaleX(fixScale);
                                    topPreviewView.setScaleY(fixScale);
                                    break;
                            }

                        }
                    }
                    break;
                case Constants.MSG_SHOW_FULL_LOADING_POPUP:
                    showFullLoadingPopup();
                    break;
                case Constants.MSG_DISMISS_FULL_LOADING_POPUP:
                    dismissFullLoadingPopup();
                    break;
                // Posted by selectMaterial when a usable package is already on disk. Render type
                // and buttons are switched first, then the package is loaded; its callback posts
                // MSG_MATERIAL_READY with the same material so the stale check there can compare
                // it.
                case Constants.MSG_MATERIAL_CLICK:
                    showLoadingPopup();
                    ARMaterial preMaterial = (ARMaterial) msg.obj;
                    if (selectedMaterial == preMaterial) {
                        updateRenderType(preMaterial);
                        updateEffectButtons(preMaterial);
                        arCamera.setARPackagePath(ARMaterialManager.getPackageDir(preMaterial), new SetPackageCallback() {
                            @Override
                            public void onSettingCallback() {
                                Message msg = uiHandler.obtainMessage(Constants.MSG_MATERIAL_READY);
                                msg.obj = preMaterial;
                                uiHandler.sendMessage(msg);
                            }
                        });
                    }
                    break;
                // Posted by downloadMaterial's result callback. The downloading flag is cleared
                // and the fragments are refreshed whatever the result; arg1 is 0 for success and 1
                // for failure.
                case Constants.MSG_DOWNLOAD_MATERIAL_FINISH:
                    ARMaterial dm = (ARMaterial) msg.obj;
                    dm.setDownloading(false);
                    refreshMaterialFragments(dm);
                    if (selectedMaterial == dm) {
                        // On success, while the material is still selected, the package is loaded
                        // exactly as in MSG_MATERIAL_CLICK. On failure only materialReady is
                        // restored, so the record button is no longer blocked by a material that
                        // will not load.
                        if (msg.arg1 == 0) {
                            showLoadingPopup();
                            updateRenderType(dm);
                            updateEffectButtons(dm);
                            arCamera.setARPackagePath(ARMaterialManager.getPackageDir(selectedMaterial), new SetPackageCallback() {
                                @Override
                                public void onSettingCallback() {
                                    Message msg = uiHandler.obtainMessage(Constants.MSG_MATERIAL_READY);
                                    msg.obj = dm;
                                    uiHandler.sendMessage(msg);
                                }
                            });
                        } else {
                            materialReady = true;
                        }
                    }
                    break;
                // Sent when a material is selected or cleared and when a capture or recording
                // finishes; removes the no-face overlay.
                case Constants.MSG_RESET_AREMOTION:
                    if (faceDetectErrorLayout != null && faceDetectErrorLayout.getParent() == containerLayout) {
                        containerLayout.removeView(faceDetectErrorLayout);
                    }
                    break;
                case Constants.MSG_DISMISS_HINT:
                    if (!isFinishing()) {
                        if (pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
                            pickImageHintPopup.dismiss();
                        }
                    }
                    break;
                // Posted for each MP4 frame. Elapsed whole seconds since recordStartTime are
                // shown, e.g. 7400 ms gives "00 : 07"; the minutes field is fixed at 00.
                case Constants.MSG_UPDATE_RECORD_TIME:
                    if (countTimeView != null) {
                        int secondsFragment = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                        String countTime = String.format("00 : %02d", secondsFragment);
                        countTimeView.setText(countTime);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * False from the moment a material is selected until its package is loaded or its download
     * fails; canStart and onClick of the record button refuse to record while it is false.
     */
    private boolean materialReady = true;
    private PopupWindow effectPopup;
    private SeekBar morphSeekBar, smoothSeekBar;
    /**
     * -1 means the status bar height has not been read yet; getStatusBarHeight fills it in on
     * first use.
     */
    private int statusBarHeight = -1;
    /**
     * Last target scale and translation of the record button; animateRecordButton starts each
     * animation from these values and then overwrites them.
     */
    private float currentScale = 1.0F;
    private float currentTranslationY = 0;
    /**
     * Whether the material category panel is slid in; back press and toggleBottomCategory read it.
     */
    private boolean bottomCategoryShown = false;
    /**
     * Written in onFaceBack and marked volatile so that writes from whatever thread delivers face
     * results are visible to other threads. False means the last result had no usable face.
     */
    private volatile boolean faceDetected = true;
    /**
     * Selected position in the record type selector: 0 MP4, 1 GIF, 2 single PNG capture.
     */
    private int recordType;
    private CategoryRecyclerviewAdapter categoryAdapter;
    private RecordTypeAdapter recordTypeAdapter;
    private ObjectAnimator exposureAnimator;
    private List<ARMaterialCategroyList.ARMaterialCategroy> categoryList;
    private ARMaterialManager materialManager;
    private ARMaterial selectedMaterial;
    private List<MaterialFragment> materialFragments;
    private boolean needsStatusBarPadding;
    private Handler encodeHandler;
    private EncodeHandlerCallback encodeHandlerCallback;
    /**
     * True between startRecording and finishRecording or cancelRecording; while set, touches on
     * the preview do not collapse the panel or show the exposure bar.
     */
    private boolean isRecording;
    /**
     * Together with lastFrameData this forms a one-frame buffer: each frame is sent to the encoder
     * only when the next one arrives, so its display duration is known.
     */
    private long lastFrameTime;
    private boolean isFirstFrame;
    private byte[] lastFrameData;
    private int bottomCategoryHeight;

    private long recordStartTime = 0;

    private ImageOption.Builder imageOptionBuilder;
    private DisplayMetrics displayMetrics;
    private boolean faceHintPending;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragment state is removed before super.onCreate so the FragmentManager does not
        // restore old MaterialFragments; the pager below creates fresh ones, and only those get
        // the selection listener.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        materialManager = ARMaterialManager.create();
        categoryList = materialManager.getRootCategories();
        displayMetrics = getResources().getDisplayMetrics();
        imageOptionBuilder = new ImageOption.Builder()
                .setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(R.layout.activity_aremotion);
        needsStatusBarPadding = SystemPropertiesUtils.isOppoHeteromorphism(this);
        // Real screen height including any navigation bar; the bottom panels are sized as this
        // height minus the 3:4 preview height.
        int realScreenHeight = getRealScreenHeight();
        containerLayout = findViewById(R.id.rlyt_container);
        RelativeLayout popupContent = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_loading_popupwindow, null);
        // The normal popup covers only the preview area. The full popup spans the full screen
        // height with the same-sized spinner content at its top, so the whole screen is covered
        // while encoding.
        loadingPopup = new PopupWindow(popupContent, Global.keyboardWidthDefault, Global.keyboardWidthDefault * 4 / 3);
        loadingPopup.setClippingEnabled(false);
        RelativeLayout fullPopupContent = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_loading_popupwindow, null);
        RelativeLayout fullPopupContentWrapper = new RelativeLayout(this);
        fullPopupContentWrapper.addView(fullPopupContent, new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, Global.keyboardWidthDefault * 4 / 3));
        fullLoadingPopup = new PopupWindow(fullPopupContentWrapper, Global.keyboardWidthDefault, realScreenHeight);
        fullLoadingPopup.setClippingEnabled(false);
        // The category panel fills the space under the preview plus 43dp, so it overlaps the
        // preview bottom; e.g. screen 2340, width 1080 and density 3 give 2340 - 1440 + 129 = 1029
        // px.
        bottomCategoryHeight = (int) (realScreenHeight - Global.keyboardWidthDefault * 4 / 3 + 43 * displayMetrics.density);
        bottomCategoryLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_bottom_category, null);
        RelativeLayout.LayoutParams bottomCategoryLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, bottomCategoryHeight);
        bottomCategoryLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomCategoryLayout.setVisibility(View.INVISIBLE);
        // Every programmatic view is inserted at index 0, so each later one goes below the earlier
        // ones. The final order from bottom to top is arEmotionView, gestureImageView,
        // previewResultLayout, bottomNormalLayout, bottomCategoryLayout, then the views from the
        // layout file.
        containerLayout.addView(bottomCategoryLayout, 0, bottomCategoryLayoutParams);

        bottomNormalLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_bottom_normal, null);
        RelativeLayout.LayoutParams bottomNormalLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, realScreenHeight - Global.keyboardWidthDefault * 4 / 3);
        bottomNormalLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayout.addView(bottomNormalLayout, 0, bottomNormalLayoutParams);
        previewResultLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams previewResultLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault,
                Global.keyboardWidthDefault * 4 / 3);
        containerLayout.addView(previewResultLayout, 0, previewResultLayoutParams);
        topPreviewView = new ImageView(this);
        RelativeLayout.LayoutParams topPreviewViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topPreviewViewLayoutParams.topMargin = (int) (35 * displayMetrics.density);
        topPreviewViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewResultLayout.addView(topPreviewView, topPreviewViewLayoutParams);
        bottomPreviewView = new ImageView(this);
        RelativeLayout.LayoutParams bottomPreviewViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomPreviewViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomPreviewViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomPreviewViewLayoutParams.bottomMargin = (int) (35 * displayMetrics.density);
        previewResultLayout.addView(bottomPreviewView, bottomPreviewViewLayoutParams);
        // Stays hidden until a photo is picked; its transformed bitmap becomes ARCamera's input in
        // bitmap mode.
        gestureImageView = new TransparentGestureImageView(this);
        gestureImageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams gestureImageViewLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, Global.keyboardWidthDefault * 4 / 3);
        containerLayout.addView(gestureImageView, 0, gestureImageViewLayoutParams);
        arEmotionView = new AREmotionView(this);
        RelativeLayout.LayoutParams arEmotionViewLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, Global.keyboardWidthDefault * 4 / 3);
        containerLayout.addView(arEmotionView,0, arEmotionViewLayoutParams);
        boolean isHighPerformance = PerformanceUtil.isHighPerformance();
        // The camera renders into arEmotionView and gets the inverse of the device performance
        // check as its low-performance flag.
        arCamera = new ARCamera(this, ARModuleManager.getModuleDir(), arEmotionView, !isHighPerformance, true);
        exposureSeekBar = findViewById(R.id.sb_exposure);
        pickImageLayout = findViewById(R.id.rlyt_pickimage);
        effectChangeLayout = findViewById(R.id.rlyt_effectchange);
        flipCameraLayout = findViewById(R.id.rlyt_flipcamera);
        closeLayout = findViewById(R.id.rlyt_close);
        pickImageView = findViewById(R.id.iv_pickimage);
        effectChangeView = findViewById(R.id.iv_effectchange);
        flipCameraView = findViewById(R.id.iv_flipcamera);
        closeView = findViewById(R.id.close);
        topLayout = findViewById(R.id.llyt_top);
        // On devices flagged by the system property check, the top bar grows by the status bar
        // height and is padded by the same amount so its buttons stay below the status bar.
        if (needsStatusBarPadding && topLayout != null) {
            topLayout.getLayoutParams().height += getStatusBarHeight();
            topLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        countDownView = findViewById(R.id.countDownView);
        materialIconLayout = findViewById(R.id.llyt_material_icon);
        materialIconView = findViewById(R.id.iv_material_icon);
        recordTypeView = findViewById(R.id.rv_record_type);
        contentViewPager = findViewById(R.id.vp_material_content);
        categoryRecyclerView = findViewById(R.id.rv_material_category);

        // A touch down on the picked photo collapses the panel and resets the record button.
        // Returning false lets the gesture view still handle pan, zoom and rotation.
        gestureImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isRecording) {
                    toggleBottomCategory(false);
                    animateRecordButton(1F, 1F * displayMetrics.density);
                }
                return false;
            }
        });
        gestureImageView.setDrawingListener(new TransparentGestureImageView.GestureListener() {

            @Override
            public void onBitmapCaptured(Bitmap bitmap) {
                arCamera.setInputBitmap(bitmap);
            }

            @Override
            public void onGestureStart() {

            }

            // After a pan or zoom that did not end in a fling, the exposure bar is shown, unless
            // recording is in progress.
            @Override
            public void onGestureEnd(boolean isFling) {
                if (!isRecording && !isFling) {
                    toggleExposureBar(true);
                }
            }
        });
        // Zoom runs from 1x to 4x, rotation is free, and the OUTSIDE fit with fill viewport makes
        // the photo cover the whole preview; double tap is off.
        gestureImageView.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(false)
                .setRotationEnabled(true)
                .setRestrictRotation(false)
                .setOverscrollDistance(this, 0, 0)
                .setMinZoom(1F)
                .setMaxZoom(4F)
                .setFillViewport(true)
                .enableGestures()
                .setFitMethod(Settings.Fit.OUTSIDE)
                .setGravity(Gravity.CENTER)
                .setAnimationsDuration(200);

        // Same as the photo view's touch handling, but for the live camera preview, and it also
        // shows the exposure bar on touch down.
        arEmotionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isRecording) {
                    toggleBottomCategory(false);
                    animateRecordButton(1F, 0 * displayMetrics.density);
                    toggleExposureBar(true);
                }
                return false;
            }
        });

        exposureSeekBar.setProgress(50);
        // Touching the slider cancels the pending auto-hide, and releasing it schedules a new one
        // 2 seconds later.
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float compensation = progress / 100F;
                arCamera.setExposureCompensation(compensation);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                uiHandler.removeMessages(Constants.MSG_DISMISS_EXPOSURE_BAR);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                uiHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS_EXPOSURE_BAR, 2000);
            }
        });

        // Request code 0 is handled in onActivityResult, which switches between photo and camera
        // modes.
        pickImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
                pickImageLayout.setDoClick(false);
            }
        });

        // The effect popup is anchored above whichever bottom panel is visible, offset by that
        // panel's height, and toggles the effect icon to match its state.
        effectChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!effectPopup.isShowing()) {
                    if (bottomCategoryShown) {
                        effectPopup.showAtLocation(v, Gravity.BOTTOM, 0, bottomCategoryLayout.getHeight());
                    } else {
                        effectPopup.showAtLocation(v, Gravity.BOTTOM, 0, bottomNormalLayout.getHeight());
                    }
                    effectChangeView.setImageResource(R.drawable.aremotion_effect_change_selected);
                } else {
                    effectPopup.dismiss();
                    effectChangeView.setImageResource(R.drawable.aremotion_effect_change);
                }
            }
        });
        flipCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arCamera != null) {
                    arCamera.switchCamera();
                }
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opening the panel shrinks the record button to 0.75 and moves it 39dp down so it stays
        // clear of the panel.
        materialIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomCategory(true);
                animateRecordButton(0.75F, 39 * displayMetrics.density);
            }
        });

        // The animated icon is read from assets; if the asset can't be read, the static drawable
        // is used instead.
        try {
            GifDrawable gifDrawable = new GifDrawable(getAssets(), "aremotion_material_icon.gif");
            gifDrawable.setCallback(materialIconView);
            materialIconView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            materialIconView.setImageResource(R.drawable.aremotion_material_icon);
        }
        String[] recordTypeArray = getResources().getStringArray(R.array.aremotion_record_type);
        recordTypeAdapter = new RecordTypeAdapter(this, recordTypeArray, new RecordTypeAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position, String type) {

            }
        });

        recordTypeView.setHasFixedSize(true);
        recordTypeView.setItemCount(5);
        showVideoGuide = !PreferenceManager.mmkvPreference.getBoolean("has_arvideo_used", false);
        // The selector starts on position 1 (GIF); applyIntentMaterial moves it to 1 again on each
        // new intent.
        recordTypeView.setInitPos(1);
        recordTypeView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each selection reconfigures the record button: MP4 gets a 10 s countdown with a
        // recording drawable and a permission check, GIF a 5 s countdown, PNG no countdown (a
        // single tap). Scrolling disables the button so nothing can start mid-scroll; a new
        // selection enables it again.
        recordTypeView.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged(int position) {
                countDownView.setEnabled(true);
                countDownView.setmIsCheckPermission(false);
                recordType = position;
                switch (position) {
                    case 0:
                        countDownView.needCountDown(true);
                        countDownView.setCountdownTime(10);
                        countDownView.setImageDrawable(R.drawable.aremotion_record_video,
                                R.drawable.aremotion_record_video_unfocused, R.drawable.aremotion_recording_video);
                        countDownView.setmIsCheckPermission(true);
                        break;
                    case 1:
                        countDownView.needCountDown(true);
                        countDownView.setCountdownTime(5);
                        countDownView.setImageDrawable(R.drawable.aremotion_record_gif,
                                R.drawable.aremotion_record_gif_unfocused, -1);
                        break;
                    case 2:
                        countDownView.needCountDown(false);
                        countDownView.setImageDrawable(R.drawable.aremotion_record_capture,
                                R.drawable.aremotion_record_capture_unfocused, -1);
                        break;
                    default:
                        countDownView.needCountDown(false);
                        break;
                }
            }

            @Override
            public void onScrollStarted() {
                countDownView.setEnabled(false);
            }
        });
        recordTypeView.setAdapter(recordTypeAdapter);

        // Finish and stop both restore the controls and flush the encoding, while cancel discards
        // it. canStart gates a countdown recording, and onClick is the single-tap path used for
        // PNG capture.
        countDownView.setCountDownListener(new CountDownView.OnCountDownListener() {
            @Override
            public void onFinish() {
                animateRecordButton(1F, 0 * displayMetrics.density);
                materialIconLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                recordTypeView.setVisibility(View.VISIBLE);
                stopVoiceRecord();
                finishRecording();
            }

            @Override
            public void onStop() {
                animateRecordButton(1F, 0 * displayMetrics.density);
                materialIconLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                recordTypeView.setVisibility(View.VISIBLE);
                stopVoiceRecord();
                finishRecording();
            }

            @Override
            public void onCancel() {
                animateRecordButton(1F, 0 * displayMetrics.density);
                materialIconLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                recordTypeView.setVisibility(View.VISIBLE);
                stopVoiceRecord();
                cancelRecording();
            }

            // The return value tells the countdown view whether to begin; while a material is
            // loading it returns false and shows a toast instead of recording.
            @Override
            public boolean canStart() {
                if (materialReady) {
                    animateRecordButton(1.2F, 0 * displayMetrics.density);
                    materialIconLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    recordTypeView.setVisibility(View.GONE);
                    toggleBottomCategory(false);
                    startRecording();
                } else {
                    ToastUtil.showText(ImeAREmotionActivity.this, getString(R.string.aremotion_material_loading),
                            Toast.LENGTH_SHORT);
                }
                return materialReady;
            }

            @Override
            public void onClick() {
                if (materialReady) {
                    animateRecordButton(1F, 0 * displayMetrics.density);
                    materialIconLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    toggleBottomCategory(false);
                    startPhotoCapture();
                } else {
                    ToastUtil.showText(ImeAREmotionActivity.this, getString(R.string.aremotion_material_loading),
                            Toast.LENGTH_SHORT);
                }
            }
        });

        // Tapping a category moves the pager, and the pager's page listener then updates the
        // highlighted category, so the two stay in sync.
        categoryAdapter = new CategoryRecyclerviewAdapter(this, categoryList,
                new CategoryRecyclerviewAdapter.OnClickItemListener() {
                    @Override
                    public void onItemClick(int position, ARMaterialCategroyList.ARMaterialCategroy category) {
                        contentViewPager.setCurrentItem(position);
                    }
                }
                        , currentPageIndex);
        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        materialFragments = new ArrayList<>();
        // One fragment per root category, at the same index as categoryList, so page indexes,
        // category indexes and fragment indexes are interchangeable.
        for (int i = 0; i < categoryList.size(); i++) {
            ARMaterialCategroyList.ARMaterialCategroy category = categoryList.get(i);
            MaterialFragment fragment =
                    MaterialFragment.newInstance(i, materialManager, category);
            fragment.setSelectListener(new MaterialFragment.OnMaterialSelectListener() {
                @Override
                public void onMaterialSelected(ARMaterial material) {
                    // A new material unmarks the previous one and marks the new one, refreshing
                    // both. selectedMaterial is assigned before selectMaterial because that method
                    // only posts the load when the material is still the selected one. Tapping the
                    // selected material again deselects it.
                    if (selectedMaterial != material) {
                        ARMaterial preMaterial = selectedMaterial;
                        if (preMaterial != null) {
                            preMaterial.setSelected(false);
                            refreshMaterialFragments(preMaterial);
                        }

                        material.setSelected(true);
                        refreshMaterialFragments(material);

                        selectedMaterial = material;

                        selectMaterial(currentPageIndex, material);
                    } else {
                        material.setSelected(false);
                        refreshMaterialFragments(material);
                        selectedMaterial = null;
                        clearSelectedMaterial();
                    }

                }
            });
            materialFragments.add(fragment);
        }
        contentViewPager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager(), materialFragments));
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the category strip and the page's scroll position in line with the visible
                // page.
                currentPageIndex = position;
                categoryAdapter.setSelectedPosition(position);
                categoryRecyclerView.scrollToPosition(position);
                materialFragments.get(position).scrollToMaterial(selectedMaterial);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RelativeLayout popupWindow = (RelativeLayout) getLayoutInflater().inflate(R.layout.aremotion_effect_popupwindow, null);
        effectPopup = new PopupWindow(popupWindow, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        effectPopup.setAnimationStyle(R.style.ar_bottom_popup_anim);
        // On dismiss the effect icon goes back to its normal image only when no material or a
        // NORMAL one is selected, so a LIVE2D material keeps its disabled icon.
        effectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedMaterial == null || selectedMaterial.getType() == ARMaterialType.NORMAL) {
                    effectChangeView.setImageResource(R.drawable.aremotion_effect_change);
                }
            }
        });
        morphSeekBar = popupWindow.findViewById(R.id.sb_morph);
        smoothSeekBar = popupWindow.findViewById(R.id.sb_smooth);
        TextView restoreView = popupWindow.findViewById(R.id.tv_effect_restore);
        // Morph and smoothing are stored as 0..1 floats (defaults 0.5 and 0.7) and shown as 0..100
        // slider progress; each change goes to the camera and back into the preference.
        float morph = PreferenceManager.mmkvPreference.getFloat("aremotion_morph_progress", 0.5f);
        float smooth = PreferenceManager.mmkvPreference.getFloat("aremotion_smooth_progress", 0.7f);
        morphSeekBar.setProgress((int) (morph * 100));
        smoothSeekBar.setProgress((int) (smooth * 100));
        morphSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float factor = progress / 100F;
                arCamera.setMorphingFactor(factor);
                PreferenceManager.mmkvPreference.putFloat("aremotion_morph_progress", factor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ActionLogger.getInstance().logAction(770);
            }
        });
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float factor = progress / 100F;
                arCamera.setSmoothingFactor(factor);
                PreferenceManager.mmkvPreference.putFloat("aremotion_smooth_progress", factor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ActionLogger.getInstance().logAction(772);
            }
        });
        // Restore sets the sliders to 50 and 70, which fires their change listeners, so the camera
        // and stored values are reset too.
        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().logAction(768);
                morphSeekBar.setProgress(50);
                smoothSeekBar.setProgress(70);
            }
        });
        countTimeView = findViewById(R.id.count_time);

        // The exposure bar is visible on start and hidden 2 seconds later by
        // MSG_DISMISS_EXPOSURE_BAR.
        exposureSeekBar.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS_EXPOSURE_BAR, 2000);

        // The handler below is bound to this thread's looper, so the thread must be started before
        // getLooper is called.
        encoderThread = new HandlerThread("gif-encoder");
        encoderThread.start();
        encodeHandlerCallback = new EncodeHandlerCallback(this);
        encodeHandler = new Handler(encoderThread.getLooper(), encodeHandlerCallback);

        arCamera.addFaceDetectorCallbackList(this);
        arCamera.setCameraCallback(this);

        // Path of the audio track captured during MP4 recording.
        recordEncoder = new RecordEncoder(new File(FilesManager.getInstance().getDirPath("/arraw"), "voice.wav").getAbsolutePath());
        // Called last because it uses the camera, the pager, the fragments and the buttons created
        // above.
        applyIntentMaterial();
    }

    /**
     * Does nothing when audio is not recording, e.g. after a GIF, so every end-of-recording path
     * can call it.
     */
    private void stopVoiceRecord() {
        if (recordEncoder.isRecording()) {
            recordEncoder.stop();
        }
    }

    /**
     * onPause unmarks the selection; here it is re-marked if its package is on disk or still
     * downloading, and dropped otherwise. faceHintPending forces a fresh hint check once faces are
     * reported again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        faceHintPending = true;
        if (selectedMaterial != null) {
            if (!selectedMaterial.isExpanded() && !selectedMaterial.isDownloading()) {
                selectedMaterial.setSelected(false);
                selectedMaterial = null;
                clearSelectedMaterial();
            } else {
                selectedMaterial.setSelected(true);
            }
        }
        if (arCamera != null) {
            arCamera.onResume();
        }
        // Only the current page and its direct neighbours are refreshed, e.g. page 3 refreshes
        // pages 2, 3 and 4.
        for(int i = 0; i < materialFragments.size(); i++) {
            if (Math.abs(currentPageIndex - i) <= 1) {
                materialFragments.get(i).refresh();
            }
        }
        // The pick-image button is enabled with no material or a NORMAL one and disabled for other
        // types.
        if (selectedMaterial != null) {
            if (selectedMaterial.getType() == ARMaterialType.NORMAL) {
                pickImageLayout.setDoClick(true);
            } else {
                pickImageLayout.setDoClick(false);
            }
        } else {
            pickImageLayout.setDoClick(true);
        }
        countTimeView.setVisibility(View.GONE);
    }

    /**
     * Pauses the camera, unmarks the selection, removes the gesture hint and stops its animation,
     * closes the pick-image hint and writes pending preferences before the system pauses the
     * activity.
     */
    @Override
    protected void onPause() {
        if (arCamera != null) {
            arCamera.onPause();
        }
        if (selectedMaterial != null) {
            selectedMaterial.setSelected(false);
        }
        if (gestureHintLayout != null && gestureHintLayout.getParent() == containerLayout) {
            containerLayout.removeView(gestureHintLayout);
            ((LottieAnimationView)gestureHintLayout.findViewById(R.id.iv_aremotion_gesture_hint)).cancelAnimation();
        }
        if (pickImageHintPopup != null && pickImageHintPopup.isShowing()) {
            pickImageHintPopup.dismiss();
        }
        PreferenceManager.mmkvPreference.apply();
        super.onPause();
    }

    /**
     * Stores the camera's average render time only when positive; any Throwable is swallowed so
     * onDestroy continues.
     */
    private void reportRenderCost() {
        try {
            if (arCamera != null) {
                int average = (int) arCamera.getRenderAvgCostTime();
                if (average > 0) {
                    PreferenceManager.mmkvPreference.putInt("ar_render_time_cost", average);
                }
            }
        } catch (Throwable tr) { }
    }

    private void reportFaceDetectCost() {
        try {
            if (arCamera != null) {
                int average = (int) arCamera.getFaceDetectAvgCostTime();
                if (average > 0) {
                    PreferenceManager.mmkvPreference.putInt("ar_face_time_cost", average);
                }
            }
        } catch (Throwable tr) { }
    }

    /**
     * Callbacks are removed before the camera is destroyed, and the cost figures are read
     * afterward. Pending popup and close messages are dropped, the encoder's close callback is
     * cleared and its thread quit, so no message reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (arCamera != null) {
            arCamera.removeFaceDetectorCallback(this);
            arCamera.removeCameraCallback(this);
            arCamera.destory();
            reportFaceDetectCost();
            reportRenderCost();
        }
        uiHandler.removeMessages(Constants.MSG_DISMISS_LOADING_POPUP);
        uiHandler.removeMessages(Constants.MSG_DISMISS_FULL_LOADING_POPUP);
        uiHandler.removeMessages(Constants.MSG_CODEC_CLOSE);
        encodeHandlerCallback.clearCloseCallback(this);
        encodeHandlerCallback.quit();
        encoderThread.quit();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so applyIntentMaterial reads the extras of the new intent rather
        // than the first one.
        setIntent(intent);
        applyIntentMaterial();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the category panel and resets the record button; only when it is
        // already closed does the activity handle back normally.
        if (bottomCategoryShown) {
            toggleBottomCategory(false);
            animateRecordButton(1F, 0 * displayMetrics.density);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the screen to camera mode and applies the "material_id" extra: a missing or
     * non-positive id (default -1) clears the selection and shows page 0. A found id selects its
     * material and switches to the first category that contains it; if none matches,
     * currentPageIndex keeps its previous value. An id that is not found also shows page 0.
     */
    private void applyIntentMaterial() {
        ActionLogger.getInstance().logAction(778);
        int materialId = getIntent().getIntExtra("material_id", -1);
        if (materialId > 0) {
            selectedMaterial = materialManager.findById(materialId);
            if (selectedMaterial != null) {
                for (int i = 0; i < categoryList.size(); i++) {
                    ARMaterialCategroyList.ARMaterialCategroy category = categoryList.get(i);
                    if (selectedMaterial.matchesCategory(category.getId())) {
                        currentPageIndex = i;
                        break;
                    }
                }
            } else {
                currentPageIndex = 0;
            }
        } else {
            selectedMaterial = null;
            currentPageIndex = 0;
        }
        pickImageView.setImageResource(R.drawable.aremotion_pick_image);
        flipCameraLayout.setDoClick(true);
        flipCameraView.setImageResource(R.drawable.aremotion_flip_camera);
        arCamera.changeToCameraMode();
        gestureImageView.setVisibility(View.GONE);
        countDownView.setEnabled(true);
        dismissLoadingPopup();
        dismissFullLoadingPopup();
        contentViewPager.setCurrentItem(currentPageIndex);
        updateRenderType(selectedMaterial);
        updateEffectButtons(selectedMaterial);
        if (selectedMaterial != null) {
            selectMaterial(currentPageIndex, selectedMaterial);
        } else {
            clearSelectedMaterial();
        }
        // The record type goes back to GIF and the default camera is chosen again on every applied
        // intent.
        recordTypeView.moveToPosition(1);
        arCamera.setDefaultCamera();
    }

    /**
     * LIVE2D materials use the Live2D renderer; every other type, and no material, uses the normal
     * renderer.
     */
    private void updateRenderType(ARMaterial renderMaterial) {
        if (renderMaterial != null) {
            switch (renderMaterial.getType()) {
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
     * NORMAL, other types and no material all enable the pick and effect buttons, with the effect
     * icon showing whether its popup is open. LIVE2D disables pick and effect, closes the effect
     * popup, hides any picked photo and warns with a toast when the non-default camera is active.
     */
    private void updateEffectButtons(ARMaterial material) {
        if (material != null) {
            switch (material.getType()) {
                case NORMAL:
                    pickImageView.setImageResource(R.drawable.aremotion_pick_image);
                    pickImageLayout.setDoClick(true);
                    if (!effectPopup.isShowing()) {
                        effectChangeView.setImageResource(R.drawable.aremotion_effect_change);
                    } else {
                        effectChangeView.setImageResource(R.drawable.aremotion_effect_change_selected);
                    }
                    effectChangeLayout.setDoClick(true);
                    break;
                case LIVE2D:
                    pickImageView.setImageResource(R.drawable.aremotion_pick_image_disable);
                    pickImageLayout.setDoClick(false);
                    effectChangeView.setImageResource(R.drawable.aremotion_effect_change_disable);
                    effectChangeLayout.setDoClick(false);
                    flipCameraView.setImageResource(R.drawable.aremotion_flip_camera_disable);
                    flipCameraLayout.setDoClick(false);
                    flipCameraView.setImageResource(R.drawable.aremotion_flip_camera);
                    flipCameraLayout.setDoClick(true);
                    if (effectPopup.isShowing()) {
                        effectPopup.dismiss();
                    }
                    if (!arCamera.isDefaultCamera()) {
                        ToastUtil.showText(this, getString(R.string.aremotion_live2d_camera_hint), Toast.LENGTH_SHORT);
                    }
                    gestureImageView.setVisibility(View.GONE);
                    break;
                default:
                    pickImageView.setImageResource(R.drawable.aremotion_pick_image);
                    pickImageLayout.setDoClick(true);
                    if (!effectPopup.isShowing()) {
                        effectChangeView.setImageResource(R.drawable.aremotion_effect_change);
                    } else {
                        effectChangeView.setImageResource(R.drawable.aremotion_effect_change_selected);
                    }
                    effectChangeLayout.setDoClick(true);
                    break;
            }
        } else {
            pickImageView.setImageResource(R.drawable.aremotion_pick_image);
            pickImageLayout.setDoClick(true);
            if (!effectPopup.isShowing()) {
                effectChangeView.setImageResource(R.drawable.aremotion_effect_change);
            } else {
                effectChangeView.setImageResource(R.drawable.aremotion_effect_change_selected);
            }
            effectChangeLayout.setDoClick(true);
        }
    }

    /**
     * Slides the panel by its full height over 200 ms and does nothing when already in the
     * requested state; a hidden panel stays VISIBLE but is moved below the screen. The effect
     * popup is closed in both cases.
     */
    private void toggleBottomCategory(boolean toShow) {
        if (toShow) {
            // toggle to show
            if (!bottomCategoryShown) {
                bottomCategoryLayout.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomCategoryLayout, "translationY",
                        bottomCategoryHeight, 0);
                objectAnimator.setDuration(200);
                objectAnimator.start();
                bottomCategoryShown = true;
            }
        } else {
            if (bottomCategoryShown) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomCategoryLayout, "translationY",
                        0, bottomCategoryHeight);
                objectAnimator.setDuration(200);
                objectAnimator.start();
                bottomCategoryShown = false;
            }
        }
        if (effectPopup.isShowing()) {
            effectPopup.dismiss();
        }
    }

    /**
     * Showing runs when the bar is gone, has never animated, or is visible and idle; a running
     * fade-out is cancelled with its listeners removed so its end handler cannot set GONE after
     * the fade-in. Every show schedules a hide 2 s later. Hiding only starts when no fade is
     * running.
     */
    private void toggleExposureBar(boolean toShow) {
        if (toShow) {
            if (exposureSeekBar.getVisibility() == View.GONE || exposureAnimator == null || ((exposureSeekBar.getVisibility() == View.VISIBLE) && !exposureAnimator.isRunning())) {
                if (exposureAnimator != null && exposureAnimator.isRunning()) {
                    exposureAnimator.removeAllListeners();
                    exposureAnimator.cancel();
                }
                exposureAnimator = ObjectAnimator.ofFloat(exposureSeekBar, "alpha", 0, 1);
                exposureAnimator.setDuration(200);
                exposureAnimator.start();
                exposureSeekBar.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS_EXPOSURE_BAR, 2000);
            }
        } else {
            if (exposureAnimator == null || ((exposureSeekBar.getVisibility() == View.VISIBLE) && !exposureAnimator.isRunning())) {
                exposureAnimator = ObjectAnimator.ofFloat(exposureSeekBar, "alpha", 1, 0);
                exposureAnimator.setDuration(200);
                exposureAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        exposureSeekBar.setVisibility(View.GONE);
                    }
                });
                exposureAnimator.start();
            }
        }
    }

    /**
     * Animates scale and vertical offset together from the last targets. The fields are updated at
     * once, so a call made before the previous animation ends starts from that animation's target,
     * not from its current value.
     */
    private void animateRecordButton(float targetScale, float targetTranslationY) {
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(countDownView, "scaleX",
                currentScale, targetScale);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(countDownView, "scaleY",
                currentScale, targetScale);
        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(countDownView, "translationY",
                currentTranslationY, targetTranslationY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorScaleX).with(animatorScaleY).with(animatorTranslationY);
        animatorSet.setDuration(200);
        animatorSet.start();
        currentScale = targetScale;
        currentTranslationY = targetTranslationY;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the image picker. A picked photo switches to bitmap mode; no data, a
        // cancelled pick or any exception reverts to camera mode.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        pickImageView.setImageResource(R.drawable.aremotion_pick_image_back);
                        flipCameraLayout.setDoClick(false);
                        flipCameraView.setImageResource(R.drawable.aremotion_flip_camera_disable);

                        gestureImageView.setVisibility(View.VISIBLE);
                        // Two-pass decode: first only the bounds, then with a sample size that
                        // keeps the bitmap near preview size. E.g. 4000x3000 with width 1080:
                        // 4000/1080 gives 3, 3000/1440 gives 2, and the larger, 3, is used.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        // The stream is opened a second time for the full decode because the
                        // bounds pass consumes the first.
                        InputStream boundsStream = getContentResolver().openInputStream(uri);
                        BitmapFactory.decodeStream(boundsStream, null, opts);
                        if (boundsStream != null) {
                            boundsStream.close();
                        }
                        float width = opts.outWidth;
                        float height = opts.outHeight;
                        int inScaleWidth = (int) (width / Global.keyboardWidthDefault);
                        inScaleWidth = inScaleWidth < 1 ? 1 : inScaleWidth;
                        int inScaleHeight = (int) (height / (Global.keyboardWidthDefault * 4 / 3));
                        inScaleHeight = inScaleHeight < 1 ? 1 : inScaleHeight;
                        opts.inSampleSize = inScaleWidth > inScaleHeight ? inScaleWidth : inScaleHeight;
                        opts.inJustDecodeBounds = false;
                        InputStream imageStream = getContentResolver().openInputStream(uri);
                        Bitmap bm =  BitmapFactory.decodeStream(imageStream, null, opts);
                        if (imageStream != null) {
                            imageStream.close();
                        }
                        // Decoded GIF images are copied into an ARGB_8888 bitmap. A failed decode
                        // leaves outMimeType or the bitmap null, and the resulting exception is
                        // caught below and reverts to camera mode.
                        if (opts.outMimeType.equals("image/gif")) {
                            bm = bm.copy(Bitmap.Config.ARGB_8888, false);
                        }
                        gestureImageView.setImageBitmap(bm);
                        gestureImageView.setNeedDraw(true);
                        gestureImageView.setNeedHookCanvas(true);
                        gestureImageView.invalidate();
                        // From here on ARCamera takes its frames from the bitmaps sent by
                        // onBitmapCaptured instead of the camera.
                        arCamera.changeToBitmapMode();
                        IPreference prefs = PreferenceManager.mmkvPreference;
                        // The gesture hint is shown once per install; the face overlay is removed
                        // so the two do not stack, and tapping the hint removes it and stops its
                        // Lottie animation.
                        if (!prefs.getBoolean("aremotion_gesture_hint", false)) {
                            if (gestureHintLayout == null) {
                                // create hint view
                                gestureHintLayout = new RelativeLayout(this);
                                RelativeLayout hintLayout = new RelativeLayout(this);
                                LottieAnimationView animationView = new LottieAnimationView(this);
                                RelativeLayout.LayoutParams animationLayoutParams = new RelativeLayout.LayoutParams((int)(65 * displayMetrics.density), (int)(65 * displayMetrics.density));
                                animationLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                animationView.setAnimation("lottie/aremotion_gesture_hint.json");
                                animationView.loop(true);
                                animationView.playAnimation();
                                animationView.setId(R.id.iv_aremotion_gesture_hint);
                                hintLayout.addView(animationView, animationLayoutParams);
                                TextView gestureHintView = new TextView(this);
                                RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                hintLayoutParams.addRule(RelativeLayout.BELOW, R.id.iv_aremotion_gesture_hint);
                                hintLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                hintLayoutParams.topMargin = (int)(13 * displayMetrics.density);
                                gestureHintView.setText(R.string.aremotion_gesture_hint);
                                gestureHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                gestureHintView.setTextColor(Color.WHITE);
                                hintLayout.addView(gestureHintView, hintLayoutParams);
                                RelativeLayout.LayoutParams hintLayoutLayoutParams = new RelativeLayout.LayoutParams(Global.keyboardWidthDefault, Global.keyboardWidthDefault * 4 / 3);
                                gestureHintLayout.addView(hintLayout, hintLayoutLayoutParams);
                                RelativeLayout.LayoutParams gestureHintViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                containerLayout.addView(gestureHintLayout, gestureHintViewLayoutParams);
                                gestureHintLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        containerLayout.removeView(v);
                                        animationView.cancelAnimation();
                                    }
                                });
                            }
                            if (faceDetectErrorLayout != null && faceDetectErrorLayout.getParent() == containerLayout) {
                                containerLayout.removeView(faceDetectErrorLayout);
                            }
                            prefs.putBoolean("aremotion_gesture_hint", true);
                            prefs.apply();
                        }
                    } else {
                        pickImageView.setImageResource(R.drawable.aremotion_pick_image);
                        flipCameraLayout.setDoClick(true);
                        flipCameraView.setImageResource(R.drawable.aremotion_flip_camera);
                        arCamera.changeToCameraMode();
                        gestureImageView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    BDLog.logException("ArEmotion", e);
                    pickImageView.setImageResource(R.drawable.aremotion_pick_image);
                    flipCameraLayout.setDoClick(true);
                    flipCameraView.setImageResource(R.drawable.aremotion_flip_camera);
                    arCamera.changeToCameraMode();
                    gestureImageView.setVisibility(View.GONE);
                }
            } else {
                pickImageView.setImageResource(R.drawable.aremotion_pick_image);
                flipCameraLayout.setDoClick(true);
                flipCameraView.setImageResource(R.drawable.aremotion_flip_camera);
                arCamera.changeToCameraMode();
                gestureImageView.setVisibility(View.GONE);
            }
        } else if (requestCode == 1) {
            if (data != null && data.getBooleanExtra("finish", false)) {
                finish();
            }
        }
    }

    /**
     * Clears the previews, overlay, renderer, buttons and camera effect, but leaves
     * selectedMaterial untouched; callers set that field themselves.
     */
    private void clearSelectedMaterial() {
        uiHandler.sendEmptyMessage(Constants.MSG_RESET_AREMOTION);
        topPreviewView.setImageDrawable(null);
        bottomPreviewView.setImageDrawable(null);
        updateRenderType(null);
        updateEffectButtons(null);
        arCamera.clearAREmotion();
    }

    /**
     * Marks the material not ready, then chooses a source. A package on disk is used when no
     * update is needed, or when an update exists but the network is down; otherwise it is
     * downloaded if online. If it is not usable and the network is down, the selection is reverted
     * and a toast shown. clickIndex is the page used to scroll to the material during a download.
     */
    private void selectMaterial(int clickIndex, final ARMaterial material) {
        uiHandler.sendEmptyMessage(Constants.MSG_RESET_AREMOTION);
        if (material != null) {
            materialReady = false;
            topPreviewView.setImageDrawable(null);
            bottomPreviewView.setImageDrawable(null);
            if (material.isExpanded() && (!ARMaterialManager.needsUpdate(material) || !NetworkStateUtils.isNetworkConnected())) {
                // The click message is posted only while the material is still the selected one,
                // so a quickly replaced selection does not load.
                if (selectedMaterial == material) {
                    Message msg = uiHandler.obtainMessage(Constants.MSG_MATERIAL_CLICK);
                    msg.obj = material;
                    uiHandler.sendMessage(msg);
                }
            } else {
                // The first connectivity check above uses the stored network state; it is
                // refreshed here before deciding between the error toast and a download.
                NetworkStateUtils.refreshNetworkState(this);
                if (!NetworkStateUtils.isNetworkConnected()) {
                    ToastUtil.showText(this, getResources().getString(R.string.aremotion_net_work_error), Toast.LENGTH_SHORT);
                    selectedMaterial.setSelected(false);
                    clearSelectedMaterial();
                    refreshMaterialFragments(selectedMaterial);
                    selectedMaterial = null;
                    materialReady = true;
                } else {
                    downloadMaterial(material, clickIndex);
                }
            }
        } else {
            clearSelectedMaterial();
        }
    }

    /**
     * A material already downloading is not downloaded again, so repeated taps start one download.
     * Progress is ignored and the result is posted to uiHandler.
     */
    private void downloadMaterial(final ARMaterial material, int clickIndex) {
        if (!material.isDownloading()) {
            material.setDownloading(true);
            materialFragments.get(clickIndex).scrollToMaterial(material);
            materialManager.download(material, new ProgressListener() {
                @Override
                public void onProgress(long bytesReaded, long contentLength, boolean done) {
                    // not implement currently
                }
            }, new IResultCallback() {
                @Override
                public void onResult(Object o) {
                    setResult((String) o);
                }

                public void setResult(String msg) {
                    Message message = uiHandler.obtainMessage(Constants.MSG_DOWNLOAD_MATERIAL_FINISH);
                    message.obj = material;
                    // A non-empty result string counts as success (arg1 0); an empty or null one
                    // counts as failure (arg1 1).
                    message.arg1 = TextUtils.isEmpty(msg) ? 1 : 0;
                    uiHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Chooses output size and frame rate by record type: MP4 300x400 at 24 fps, GIF 228x304 at 6
     * fps. Any other type falls back to the GIF settings; PNG goes through startPhotoCapture
     * instead.
     */
    private void startRecording() {
        int width = 0, height = 0, frameRate = 0;
        lastFrameTime = System.currentTimeMillis();
        isRecording = true;
        isFirstFrame = true;
        initOutputPaths();
        String targetPath;
        switch (recordType) {
            case 0:
                targetPath = mp4Path;
                width = 300;
                height = 400;
                frameRate = 24;
                break;
            case 1:
                targetPath = gifPath;
                width = 228;
                height = 304;
                frameRate = 6;
                break;
            default:
                targetPath = gifPath;
                width = 228;
                height = 304;
                frameRate = 6;
                break;
        }
        final String finaltargetPath = targetPath;
        final int finalWidth = width;
        final int finalHeight = height;
        arCamera.startRecording(startRecordCallback, new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] data, int videoWidth, int videoHeight, int angle,
                                       boolean isMirror) {
                // The first frame is only buffered, and INIT is sent so the encoder is set up
                // before any frame. Each later frame sends the buffered one with the time until
                // the new one came: frames at 0, 170 and 330 ms send frame 0 lasting 170 ms, then
                // frame 1 lasting 160 ms.
                if (isFirstFrame) {
                    lastFrameTime = System.currentTimeMillis();
                    lastFrameData = data;
                    isFirstFrame = false;
                    Message message = encodeHandler.obtainMessage(Constants.MSG_CODEC_INIT);
                    message.obj = new InitData(cachePath, finaltargetPath, recordType);
                    message.arg1 = finalWidth;
                    message.arg2 = finalHeight;
                    encodeHandler.sendMessage(message);
                } else {
                    long currentTime = System.currentTimeMillis();
                    Message message = encodeHandler.obtainMessage(Constants.MSG_CODEC_FRAME);
                    message.obj = new FrameData(lastFrameData, currentTime - lastFrameTime);
                    encodeHandler.sendMessage(message);
                    lastFrameTime = currentTime;
                    lastFrameData = data;
                    // Only MP4 shows the running timer, refreshed once per frame.
                    if (recordType == 0) {
                        Message updateTimeRecordCountMessage = uiHandler.obtainMessage(Constants.MSG_UPDATE_RECORD_TIME);
                        uiHandler.sendMessage(updateTimeRecordCountMessage);
                    }
                }
            }
        }, stopRecordCallback, frameRate, width, height, false);
    }

    /**
     * Stops the camera, tells the encoder to reset and drops the buffered frame, so nothing from
     * this recording is encoded.
     */
    private void cancelRecording() {
        arCamera.stopRecording();
        encodeHandler.sendEmptyMessage(Constants.MSG_CODEC_RESET);
        lastFrameData = null;
        isRecording = false;
    }

    /**
     * INIT with 720x960 is sent before the camera starts, so the encoder is set up before the
     * frame arrives. The delivered frame is sent as FINISH, then recording stops and the preview
     * pauses so the captured image stays on screen while it is encoded.
     */
    private void startPhotoCapture() {
        countDownView.setEnabled(false);
        uiHandler.sendEmptyMessage(Constants.MSG_SHOW_FULL_LOADING_POPUP);
        uiHandler.sendEmptyMessage(Constants.MSG_RESET_AREMOTION);
        initOutputPaths();
        Message message = encodeHandler.obtainMessage(Constants.MSG_CODEC_INIT);
        message.obj = new InitData(pngPath, 2);
        message.arg1 = 720;
        message.arg2 = 960;
        encodeHandler.sendMessage(message);
        arCamera.startRecording(startRecordCallback, new RecordingCallback() {
            @Override
            public void onDataReceived(byte[] data, int videoWidth, int videoHeight, int angle,
                                       boolean isMirror) {
                Message message = encodeHandler.obtainMessage(Constants.MSG_CODEC_FINISH);
                message.obj = new FrameData(data);
                encodeHandler.sendMessage(message);
                arCamera.stopRecording();
                arCamera.pausePreview();
            }
        }, stopRecordCallback, 30, 720, 960, false);
    }

    /**
     * The camera is stopped first so no later frame overwrites lastFrameData. The buffered last
     * frame is then sent as FINISH, lasting from its arrival until now.
     */
    private void finishRecording() {
        arCamera.stopRecording();
        countDownView.setEnabled(false);
        uiHandler.sendEmptyMessage(Constants.MSG_SHOW_FULL_LOADING_POPUP);
        uiHandler.sendEmptyMessage(Constants.MSG_RESET_AREMOTION);
        Message message = encodeHandler.obtainMessage(Constants.MSG_CODEC_FINISH);
        message.obj = new FrameData(lastFrameData, System.currentTimeMillis() - lastFrameTime);
        encodeHandler.sendMessage(message);
        lastFrameData = null;
        isRecording = false;
    }

    /**
     * Cache, GIF and MP4 paths are the same for every recording, with MP4 being the GIF path plus
     * ".mp4". The PNG path gets the current millisecond time appended, so each capture has its own
     * file.
     */
    private void initOutputPaths() {
        long time = System.currentTimeMillis();
        cachePath = FilesManager.getInstance().getCachePath("ar_emotion_cache");
        gifPath = FilesManager.getInstance().getCachePath("ar_emotion_animation");
        mp4Path = gifPath + ".mp4";
        pngPath = FilesManager.getInstance().getCachePath("ar_emotion_png") + time;
    }

    @SuppressLint("SwitchIntDef")
    private StartRecordCallback startRecordCallback = new StartRecordCallback() {
        @Override
        public void onStart() {
            uiHandler.post(() -> {
                switch (recordType) {
                    case 0:
                        recordStartTime = System.currentTimeMillis();
                        countTimeView.setVisibility(View.VISIBLE);
                        countTimeView.setText("00 : 00");
                        if (recordEncoder != null && PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                            recordEncoder.start();
                        }
                        break;
                    default:
                        countTimeView.setVisibility(View.GONE);
                        recordStartTime = 0;
                        break;
                }
            });
        }
    };

    private StopRecordCallback stopRecordCallback = new StopRecordCallback() {
        @Override
        public void onStop(boolean trimed) {
        }
    };

    /**
     * Refreshes only pages within one of the current page whose category contains the material;
     * one material can match several categories and so several pages.
     */
    private void refreshMaterialFragments(ARMaterial material) {
        for (int i = 0; i < categoryList.size(); i++) {
            ARMaterialCategroyList.ARMaterialCategroy category = categoryList.get(i);
            if (Math.abs(currentPageIndex - i) <= 1 && material.matchesCategory(category.getId())) {
                materialFragments.get(i).scrollToMaterial(material);
            }
        }
    }

    /**
     * API 17 and later read the real display size. Older devices with a hardware home key use the
     * display height, and the rest add the system navigation bar height resource to it, or 0 when
     * it is missing.
     */
    private int getRealScreenHeight() {
        int realHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            realHeight = size.y;
        } else if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
             realHeight =  displayMetrics.heightPixels;
        } else {
            int realSizeId = getResources().getIdentifier("navigation_bar_height", "dimen", "android"); // 获取NavigationBar的高度
            int realSizeHeight = realSizeId > 0 ? getResources().getDimensionPixelSize(realSizeId) : 0;
            realHeight = displayMetrics.heightPixels + realSizeHeight;
        }
        return realHeight;
    }

    /**
     * Read once from the system "status_bar_height" resource and cached; 0 when the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight < 0) {
            statusBarHeight = 0;
            int resourceId = this.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = this.getResources()
                        .getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * On API 16 and later the layout extends under hidden system bars; KitKat and later add sticky
     * immersive mode, older versions low profile. Called whenever the window regains focus, so the
     * bars are hidden again after dialogs or popups.
     */
    public void hideNavigationBar() {
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? uiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : uiFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * When the container's window does not have focus, the show is posted to the view's queue
     * instead of running now; both paths skip it once the activity is finishing.
     */
    private void showLoadingPopup() {
        if (containerLayout.hasWindowFocus()) {
            if (loadingPopup != null && !isFinishing()) {
                loadingPopup.showAtLocation(containerLayout, Gravity.TOP, 0, 0);
            }
        } else {
            containerLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingPopup != null && !isFinishing()) {
                        loadingPopup.showAtLocation(containerLayout, Gravity.TOP, 0, 0);
                    }
                }
            });
        }
    }

    private void showFullLoadingPopup() {
        if (containerLayout.hasWindowFocus()) {
            if (fullLoadingPopup != null && !isFinishing()) {
                fullLoadingPopup.showAtLocation(containerLayout, Gravity.TOP, 0, 0);
            }
        } else {
            containerLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fullLoadingPopup != null && !isFinishing()) {
                        fullLoadingPopup.showAtLocation(containerLayout, Gravity.TOP, 0, 0);
                    }
                }
            });
        }
    }

    private void dismissLoadingPopup() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    private void dismissFullLoadingPopup() {
        if (fullLoadingPopup != null) {
            fullLoadingPopup.dismiss();
        }
    }

    /**
     * Called from the encoding side; the result is boxed into the message so MSG_CODEC_CLOSE can
     * read it on the main thread.
     */
    @Override
    public void onEncodeClose(boolean success) {
        Message message = uiHandler.obtainMessage(Constants.MSG_CODEC_CLOSE);
        message.obj = success;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onEncodeCancel() {
        uiHandler.sendEmptyMessage(Constants.MSG_CODEC_CANCEL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first focus gain the video guide waits 1 s, moves the selector to MP4, shows the
        // guide above it and stores "has_arvideo_used" so it never comes back.
        if (hasFocus) {
            if (showVideoGuide) {
                uiHandler.postDelayed(() -> {
                    recordTypeView.moveToPosition(0);
                    View contentView = View.inflate(this, R.layout.ar_emotion_video_guide, null);
                    PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setClippingEnabled(false);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.showAtLocation(recordTypeView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (recordTypeView.getMeasuredHeight() * 0.6F));
                    showVideoGuide = false;
                    countDownView.setmIsCheckPermission(true);
                    PreferenceManager.mmkvPreference.putBoolean("has_arvideo_used", true).apply();
                }, 1000);
            }
            hideNavigationBar();
        }
    }

    @Override
    public void onFaceBack(RenderType renderType, Faces faces) {
        // A face change is tracked as a two-state machine. Losing a usable face schedules the
        // overlay after 1500 ms; regaining one cancels that message and removes the overlay. When
        // the state is unchanged, faceHintPending allows one more hint message, and while no face
        // is seen that message is only sent if a material is selected.
        if (faces == null || faces.count == 0) {
            if (faceDetected) {
                faceDetected = false;
                uiHandler.sendEmptyMessageDelayed(Constants.MSG_RENDER_HINT, 1500);
            } else if (faceHintPending) {
                faceHintPending = false;
                if (selectedMaterial != null) {
                    uiHandler.sendEmptyMessageDelayed(Constants.MSG_RENDER_HINT, 1500);
                }
            }
        } else {
            // With a non-normal renderer any detected face counts as usable; with the normal
            // renderer a face only counts when faceHint is 1 or lower.
            if (renderType != RenderType.RENDER_TYPE_NORMAL || faces.faceHint <= 1) {
                if (!faceDetected) {
                    faceDetected = true;
                    uiHandler.removeMessages(Constants.MSG_RENDER_HINT);
                    uiHandler.sendEmptyMessage(Constants.MSG_RESULT_HINT);
                } else if (faceHintPending) {
                    faceHintPending = false;
                    uiHandler.removeMessages(Constants.MSG_RENDER_HINT);
                    uiHandler.sendEmptyMessage(Constants.MSG_RESULT_HINT);
                }
            } else {
                if (faceDetected) {
                    faceDetected = false;
                    uiHandler.sendEmptyMessageDelayed(Constants.MSG_RENDER_HINT, 1500);
                } else if (faceHintPending) {
                    faceHintPending = false;
                    if (selectedMaterial != null) {
                        uiHandler.sendEmptyMessageDelayed(Constants.MSG_RENDER_HINT, 1500);
                    }
                }
            }
        }
    }

    /**
     * Shows the error on the UI thread with one reusable, non-cancelable dialog; confirming closes
     * the screen, and the message is logged with code 1793.
     */
    @Override
    public void onError(final Throwable t) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraErrorDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImeAREmotionActivity.this);
                    builder.setMessage(R.string.aremotion_ar_camera_error)
                            .setPositiveButton(getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ImeAREmotionActivity.this.finish();
                                }
                            }).setCancelable(false);
                    cameraErrorDialog = builder.create();
                }
                if (!cameraErrorDialog.isShowing()) {
                    cameraErrorDialog.show();
                }
                ThemeStatLogger.logIfBetween1792And2048(1793, t.getMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // For request code 8, a result with any permission still missing shows a dialog whose
        // right button opens the system permission settings.
        if (requestCode == 8 && !PermissionUtils.checkSelfPermissions(
                permissions)) {
            PermissionResultDialog dialog = new PermissionResultDialog(
                    this,
                    null,
                    new PermissionResultDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick(android.app.AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightButtonClick(android.app.AlertDialog dialog) {
                            dialog.dismiss();
                            PermissionUtils.showPermissionSettings();
                        }
                    }, 8);
            dialog.show();
        }
        // This preference is written for every permission result, whatever the request code or
        // outcome.
        PreferenceManager.mmkvPreference.putBoolean("has_ar_voice_permission", true).apply();
    }
}
