/*
 * Takes a photo through adjusting, face analysis and live-image application on an AR camera, shows
 * each step in popup windows anchored to the make view, and reports the stages to a listener. Work
 * enters through setMaterial or startFromParams. An incomplete material goes to a half-screen
 * adjust popup, an invalid parameter array goes straight to processResult, and a complete material
 * or valid array is applied directly. processResult and onCaptureReady ask LiveImageApi for face
 * adjust info and branch on its face state to finish, fall back to the gesture panel through
 * startRecording, or report an error. The status field records the current stage: setStatus posts
 * floating-button messages on RxBus, and setFaceModelPath and setFakeFaceInfo act only while
 * status is 772.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.ARUtil;
import com.baidu.input.emotion.type.ar.armake.liveimage.adjust.HalfLiveImageAdjustView;
import com.baidu.input.emotion.type.ar.armake.liveimage.adjust.LiveImageAdjustView;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;
import com.baidu.input.emotion.type.ar.armake.panelview.ARMakeView;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.type.ar.armake.view.GestureImageViewContainer;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.type.ar.base.baseview.RoundLayout;
import com.baidu.input.emotion.util.BitmapUtils;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.HandlerUtils;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.ActionLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  LiveImage helper class.
 *
 *  This manages the steps of turning a photo into a live image: adjusting, processing and applying it.
 */
public class LiveImageHelper {
    /**
     * Inflated ar_liveimage layout that holds the gesture panel and its cancel and finish buttons;
     * dismissLayout nulls it and ensureLayout inflates it again when it is next needed.
     */
    private RelativeLayout layout;
    /**
     * Child of layout that receives the GestureImageViewContainer; dismissLayout empties it but
     * keeps the reference.
     */
    private RoundLayout roundContainer;
    private Context context;

    /**
     * Remembered so onFinish can apply the AR package again after setLiveImage replaces the image.
     */
    private String faceModelPath;
    /**
     * Remembered for the same reapplication in onFinish as faceModelPath.
     */
    private String fakeFaceInfo;
    /**
     * Current stage code, starting at 0; it is written only by setStatus, which also posts
     * floating-button messages on each change.
     */
    private int status;
    private String imagePath;
    /**
     * Scaled photo; when null, loadBitmapToView and prepareBitmap decode it from imagePath
     * instead.
     */
    private Bitmap bitmap;

    private CustomPhotoMaterial material = null;
    /**
     * Set by startRecording; onFinish calls onComplete only when it is true, and the cancel button
     * passes it to onCancelWithFlag.
     */
    private boolean pendingShowResult = false;

    private ARCamera arCamera;
    private LiveImageApi liveImageApi;
    /**
     * Popup for the gesture panel built in showLiveImagePanel; it is kept separate from
     * adjustPopupWindow so each can be dismissed on its own.
     */
    private PopupWindow popupWindow;
    private PopupWindow adjustPopupWindow;

    /**
     * Only the value 769 makes createLiveImageApi install the callback that writes face results
     * back into the material.
     */
    private int mode;
    /**
     * Height shared by both popups and by updatePopupPosition.
     */
    private int popupHeight;

    private LiveImageListener listener;
    private ARMakeView makeView;

    /**
     *  Constructor.
     *  @param context the context
     *  @param arCamera the AR camera
     *  @param mode mode used
     *  @param listener listener for stages
     */
    public LiveImageHelper(Context context, ARCamera arCamera, int mode, LiveImageListener listener) {
        this.context = context;
        this.arCamera = arCamera;
        this.mode = mode;
        this.listener = listener;
        // The listener must also be an ARMakeView: the cast throws ClassCastException otherwise,
        // and a null listener leaves makeView null.
        this.makeView = (ARMakeView) listener;

        // The panel container's height is used when the factory supplies one; otherwise the height
        // is the parent height plus the camera height dimension.
        AREmotionPanelContainer container = EmotionViewFactory.getInstance()
            .createView(AREmotionPanelContainer.class);
        if (container != null) {
            this.popupHeight = container.getPanelHeight();
        } else {
            this.popupHeight = makeView.getParentSize()[1] +
                context.getResources().getDimensionPixelSize(R.dimen.ar_armake_camera_height);
        }

        // Inflates the layout early so showLiveImagePanel finds it already built.
        ensureLayout();
    }

    /**
     * Tell if the parameters are invalid.
     *
     * @param params parameters
     * @return invalid or not
     */
    public static boolean isInvalidParams(String params[]) {
        // A null-free array of at least four entries passes; for example {"a","b","c"} is invalid
        // for being short, {"a","","c","d"} is invalid for its empty entry, and four or more
        // non-empty entries are valid.
        if (CollectionUtil.isEmpty(params) || params.length < 4) {
            return true;
        }

        for (String p : params) {
            if (TextUtils.isEmpty(p)) {
                return true;
            }
        }

        return false;
    }

    private LiveImageApi createLiveImageApi(Bitmap bitmap) {
        // The previous instance has its AR emotion cleared before it is replaced, so at most one
        // LiveImageApi is held at a time.
        if (liveImageApi != null) {
            liveImageApi.clearAREmotion();
            liveImageApi = null;
        }

        if (bitmap != null) {
            liveImageApi = new LiveImageApi(arCamera, bitmap);
        } else {
            liveImageApi = new LiveImageApi(arCamera);
        }

        // This callback dereferences material, so in mode 769 it relies on setMaterial having run
        // before the callback fires.
        if (mode == 769) {
            liveImageApi.setApplyCallback((errCode, bmp, faceAdjustInfo) -> {
                    material.setFaceCharacter(errCode);
                    material.setScaledBitmap(bmp);
                    material.saveFaceAdjustInfo(faceAdjustInfo);
                });
        }

        return liveImageApi;
    }

    private LiveImageApi createLiveImageApiWithoutBitmap() {
        return createLiveImageApi(null);
    }

    /**
     * Set the material to start.
     *
     * If the material is not complete, the adjust view is shown first; otherwise the material is applied directly.
     *
     * @param material material to use
     */
    public void setMaterial(CustomPhotoMaterial material) {
        this.material = material;
        this.imagePath = material.getPhotoPath();
        this.bitmap = material.getScaledBitmap();

        // Incomplete materials need the adjust step first; complete ones already carry enough to
        // be applied directly.
        if (!material.isComplete()) {
            startStaticMode();
        } else {
            startDynamicMode();
        }
    }

    private void startStaticMode() {
        // Status 771 is immediately replaced by 773 inside showAdjustView when a makeView exists.
        setStatus(771);

        if (listener != null) {
            HandlerUtils.getExecutor().execute(() -> listener.onLoadingStart());
        }

        showAdjustView(imagePath);
    }

    private void startDynamicMode() {
        // preparation: post loading start.
        HandlerUtils.getExecutor().execute(() -> listener.onLoadingStart());

        // Applying a material needs no bitmap, so the API is created without one.
        createLiveImageApiWithoutBitmap();

        // Installed in every mode here, unlike createLiveImageApi, so the face results of this
        // apply are always stored in the material.
        liveImageApi.setApplyCallback((errCode, bmp, faceAdjustInfo) -> {
                material.setFaceCharacter(errCode);
                material.setScaledBitmap(bmp);
                material.saveFaceAdjustInfo(faceAdjustInfo);
            });

        // onComplete is posted from the apply callback whatever errCode it reports.
        liveImageApi.applyMaterial(material, (errCode, id) ->
            HandlerUtils.getExecutor().execute(() -> listener.onComplete()));

        // Status 772 is set when applyMaterial returns, without waiting for its callback.
        setStatus(772);
    }

    /**
     * Start from the given parameters.
     * @param params parameters
     */
    public void startFromParams(String[] params) {
        // An empty array returns without any listener callback or status change.
        if (CollectionUtil.isEmpty(params)) {
            return;
        }

        // A short or partly empty array takes the image path from params[0] and goes through face
        // analysis instead of the template call.
        if (isInvalidParams(params)) {
            setStatus(771);

            this.imagePath = params[0];

            if (listener != null) {
                HandlerUtils.getExecutor().execute(() -> listener.onLoadingStart());
            }

            // The photo is decoded through BitmapUtils with a 1000 by 1000 target and handed to a
            // fresh API.
            createLiveImageApi(BitmapUtils.decodeSampledBitmap(imagePath, 1000, 1000));

            // set face character, this may not be set though. so it has to be checked again.
            if (params.length > 3) {
                liveImageApi.setFaceCharacter(ARUtil.getCategoryCode(params[3]));
            }

            // false here means onSaveResult is not reported when the face state is 0.
            processResult(false);
        } else {
            // invoke LiveImageApi with actual params.
            createLiveImageApiWithoutBitmap();

            // All four entries are non-empty here, so params[3] is present for both the category
            // code and the template call.
            liveImageApi.setFaceCharacter(ARUtil.getCategoryCode(params[3]));

            // On the template callback the status becomes 772 and onComplete is posted, whatever
            // errCode it reports.
            liveImageApi.setLiveImageWithTemplate(params[0], params[1], params[2], params[3], (errCode, id) -> {
                setStatus(772);
                HandlerUtils.getExecutor().execute(() -> {
                    if (listener != null) {
                        listener.onComplete();
                    }
                });
            });
        }
    }

    /**
     * Set the AR package to use for the live image.
     * @param modelPath path to the package
     */
    public void setFaceModelPath(String modelPath) {
        // Outside status 772 the call does nothing at all, not even a listener callback.
        if (status == 772) {
            if (listener != null) {
                HandlerUtils.getExecutor().execute(() -> listener.onFaceInfoStart());
            }

            // Creates an API lazily when none has been built yet by a start call.
            if (liveImageApi == null) {
                liveImageApi = new LiveImageApi(arCamera);
            }

            this.faceModelPath = modelPath;

            // onFaceInfoApplied is posted from the package callback whatever errCode it reports.
            liveImageApi.setARPackageForLiveImage(modelPath, (errCode, id) -> {
                if (listener != null) {
                    HandlerUtils.getExecutor().execute(() -> listener.onFaceInfoApplied());
                }
            });
        }
    }

    /**
     * Set the fake face info for the live image.
     *
     * @param faceInfo serialized face info
     */
    public void setFakeFaceInfo(String faceInfo) {
        // Unlike setFaceModelPath, this also does nothing when the listener is null.
        if (status == 772 && listener != null) {
            HandlerUtils.getExecutor().execute(() -> listener.onFakeFaceStart());

            if (liveImageApi == null) {
                liveImageApi = new LiveImageApi(arCamera);
            }

            this.fakeFaceInfo = faceInfo;

            liveImageApi.setFakeFaceInfoForLiveImage(faceInfo);
        }
    }

    public void pauseCapture() {
        // Requires liveImageApi to have been created by a start call or one of the setters; a null
        // field throws here.
        this.liveImageApi.clearFakeFaceInfo();
    }

    /**
     * Start recording by invoking the API.
     *
     * @param needShowResult if we need to show the result
     */
    public void startRecording(boolean needShowResult) {
        this.pendingShowResult = needShowResult;

        if (listener != null) {
            HandlerUtils.getExecutor().execute(() -> listener.onRecordStart());
        }

        // Classification runs first if ARUtil decides it is needed; the panel is opened afterwards
        // on the handler executor.
        ARUtil.classifyIfNeeded(imagePath, bitmap, liveImageApi,
            () -> HandlerUtils.getExecutor().execute(() -> onCaptureReady()));
    }

    private void onCaptureReady() {
        // Every failure path below sets status 776 and posts dismissAll plus onError; the posted
        // lambda reads the status field when it runs, not when it was posted.
        setStatus(775);

        // The panel popup uses the parent width, and the panel itself is sized from the parent
        // height.
        GestureImageViewContainer container = showLiveImagePanel(makeView.getParentSize()[0],
            makeView.getParentSize()[1]);

        ImageView view = container.getImageView();

        try {
            if (!TextUtils.isEmpty(imagePath)) {
                // A photo that cannot be decoded ends in the error path before any face query.
                if (loadBitmapToView(view) == null) {
                    if (listener != null) {
                        HandlerUtils.getExecutor().execute(() -> {
                            dismissAll();
                            listener.onError(status);
                        });
                    }

                    setStatus(776);
                } else {
                    if (liveImageApi != null) {
                        // The face query runs on the background executor, and its result is
                        // handled back on the handler executor.
                        RxUtils.getBackgroundExecutor().execute(() -> {
                                liveImageApi.requestFaceAdjustInfo((liveImageResultApi) -> {
                                    HandlerUtils.getExecutor().execute(() -> {
                                        if (liveImageResultApi != null) {
                                            // -2 ends in the error path, -1 and 0 hand the result
                                            // to the gesture container for manual adjusting, and
                                            // any other state is ignored.
                                            switch (liveImageResultApi.getFaceState()) {
                                            case -2:
                                                if (listener != null) {
                                                    HandlerUtils.getExecutor().execute(() -> {
                                                        dismissAll();
                                                        listener.onError(status);
                                                    });
                                                }

                                                setStatus(776);
                                                break;
                                            case -1:
                                            case 0:
                                                container.liveImageProcessor(liveImageResultApi);
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                        else {
                                            if (listener != null) {
                                                HandlerUtils.getExecutor().execute(() -> {
                                                    dismissAll();
                                                    listener.onError(status);
                                                });
                                            }

                                            setStatus(776);
                                        }
                                    });
                                });
                            });

                        // Logged once the query is posted, before its outcome is known.
                        ActionLogger.getInstance().logAction(790);
                    }
                }
            } else {
                if (listener != null) {
                    HandlerUtils.getExecutor().execute(() -> {
                        dismissAll();
                        listener.onError(status);
                    });
                }

                setStatus(776);

            }
        } catch (Exception e) {
            if (listener != null) {
                HandlerUtils.getExecutor().execute(() -> {
                    dismissAll();
                    listener.onError(status);
                });
            }

            setStatus(776);
        }
    }

    private void dismissAll() {
        dismissLayout();
    }

    private GestureImageViewContainer showLiveImagePanel(int width, int height) {
        ensureLayout();

        // The container may be missing when the layout's children were removed, in which case the
        // layout is discarded and inflated anew.
        roundContainer = (RoundLayout) layout.findViewById(R.id.ar_liveimage_container);

        if (roundContainer == null) {
            layout.removeAllViews();
            layout = null;

            ensureLayout();

            roundContainer = (RoundLayout) layout.findViewById(R.id.ar_liveimage_container);
        }

        // The panel is three quarters as wide as it is tall; for example a height of 800 gives a
        // 600 by 800 panel centred in the layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height * 3 / 4, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        GestureImageViewContainer container = new GestureImageViewContainer(layout.getContext(), liveImageApi);
        container.setBackground(context.getResources().getDrawable(R.drawable.ar_camera_cover, null));

        roundContainer.addView(container, params);

        // guards against handling both buttons or the same button twice
        AtomicBoolean b = new AtomicBoolean(false);

        Button button = (Button) layout.findViewById(R.id.ar_liveimage_cancel);
        if (button != null) {
            button.setOnClickListener((v) -> {
                    // The first tap on either button sets the shared flag, so later taps on both
                    // buttons are ignored.
                    if (b.compareAndSet(false, true)) {
                        onCancel();
                        if (listener != null) {
                            HandlerUtils.getExecutor().execute(() -> listener.onCancelWithFlag(pendingShowResult));
                        }
                    }
                });
        }

        button = (Button) layout.findViewById(R.id.ar_liveimage_finish);
        if (button != null) {
            button.setOnClickListener((v) -> {
                    // Taps before the container reports isDrawFlingerOver do nothing and leave the
                    // flag unset, so the user can tap again later.
                    if (container.isDrawFlingerOver()) {
                        if (b.compareAndSet(false, true)) {
                            if (listener != null) {
                                // Called directly on the click thread, not posted like most other
                                // callbacks.
                                listener.onBeforeFinish();
                            }
                            onFinish();
                        }
                    }
                });
        }

        if (layout.getVisibility() != View.VISIBLE) {
            layout.setVisibility(View.VISIBLE);
        }

        // A view can have only one parent, so the layout is detached before a new PopupWindow
        // takes it.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }

        // The popup is created even when it cannot be shown below; dismissLayout then skips it
        // because isShowing is false.
        popupWindow = new PopupWindow(layout, width, popupHeight);

        int[] position = makeView.getMakeViewWindowPosition();

        // Showing needs an attached, visible anchor; otherwise the panel stays hidden.
        if (makeView.isShown() && makeView.getWindowToken() != null) {
            popupWindow.showAtLocation(makeView, Gravity.NO_GRAVITY, position[0], position[1]);
        }

        return container;
    }

    private void onCancel() {
        // Returns to 772 so that setFaceModelPath and setFakeFaceInfo act again.
        setStatus(772);
        dismissAll();
    }

    private void onFinish() {
        // Status 772 is set first because the reapplication below passes through setFaceModelPath
        // and setFakeFaceInfo, which act only at 772.
        setStatus(772);

        if (liveImageApi != null) {

            // The adjusted face info is applied before setLiveImage so the live image uses it.
            liveImageApi.applyFaceAdjustInfo();

            liveImageApi.setLiveImage((errCode, id) -> {
                HandlerUtils.getExecutor().execute(() -> {
                    dismissAll();
                    // The listener is called without a null check here, so this path relies on a
                    // non-null listener.
                    listener.onCleanup();
                    listener.onFinished();

                    if (pendingShowResult) {
                        listener.onComplete();
                    }
                });

                // Remembered package and fake face info are applied again on the background
                // executor after the live image is set; values that were never given are skipped.
                RxUtils.getBackgroundExecutor().execute(() -> {
                    if (!TextUtils.isEmpty(faceModelPath)) {
                        setFaceModelPath(faceModelPath);
                    }
                    if (!TextUtils.isEmpty(fakeFaceInfo)) {
                        setFakeFaceInfo(fakeFaceInfo);
                    }
                });
            });
        }
   }

    private Bitmap loadBitmapToView(ImageView view) {
        Bitmap bitmap;

        // Without a cached bitmap the file is decoded twice, first for its bounds only and then at
        // a reduced sample size.
        if (this.bitmap == null) {
            if (imagePath == null) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, options);
            float fw = options.outWidth;
            float fh = options.outHeight;
            // The sample size is the larger of width over screen width and height over four thirds
            // of screen width, at least 1; for example a 4320 by 2000 image with screen width 1080
            // gives 4 and 1, so 4.
            int w = (int) (fw / Global.screenWidth);
            if (w < 1) {
                w = 1;
            }
            int h = (int) (fh / (Global.screenWidth * 4 / 3));
            if (h < 1) {
                h = 1;
            }
            if (w > h) {
                h = w;
            }

            options.inSampleSize = h;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(imagePath, options);

            // Corrects the pixels for the EXIF orientation stored in the file.
            int exif = BitmapUtils.getExifOrientation(imagePath);
            bitmap = BitmapUtils.rotateBitmap(bitmap, exif);

            // GIF frames are copied into an immutable ARGB_8888 bitmap.
            if (options.outMimeType.equals("image/gif")) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } else {
            bitmap = this.bitmap;
        }

        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        // The camera switches to bitmap mode only after the view has the image.
        arCamera.changeToBitmapMode();

        return bitmap;
    }

    private void ensureLayout() {
        // Falls back to Emotion's global context when none was given.
        if (context == null) {
            context = Emotion.getContext();
        }

        if (layout == null) {
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ar_liveimage, null);
        }
    }

    /**
     * Clean up. Dismisses the popup windows and releases the layout.
     */
    public void destroy() {
        dismissLayout();
        dismissAdjustWindow();
    }

    private void setStatus(int status) {
        int oldStatus = this.status;

        // Case 771 has no break, so it falls through into 777 and also posts the shown message.
        switch (status) {
        case 771:
            if (oldStatus == 0) {
            }
        case 777:
            postFabShown();
            break;
        case 772:
            // At 772 the shown message is posted only when the soft change view's height equals
            // DP_399; otherwise the hidden one is.
            ArMakeSoftChangeView view = EmotionViewFactory.getInstance().createView(ArMakeSoftChangeView.class);
            if (view.getView().getLayoutParams().height == ArCommonConfig.DP_399) {
                postFabShown();
            } else {
                postFabHidden();
            }
            break;
        case 773:
            postFabHidden();
            break;
        default:
            break;
        }

        // The field changes after the message is posted, so oldStatus still holds the previous
        // stage during the switch.
        this.status = status;
    }

    private void postFabHidden() {
        // Posts on the fab_state_change topic with both constructor flags false.
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, false));
    }

    private void postFabShown() {
        // Same topic as postFabHidden, differing only in the second flag, which is true.
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
    }

    private void showAdjustView(String imagePath) {
        // Without a make view nothing is shown and no adjust callback fires.
        if (makeView == null) {
            return;
        }

        setStatus(773);

        if (listener != null) {
            HandlerUtils.getExecutor().execute(() -> listener.onAdjustStart());
        }

        int parentWidth, parentHeight;
        parentWidth = getParentWidth();
        parentHeight = getParentHeight();

        // The adjust slide keeps the same 3:4 shape as the live panel; a parent height of 800
        // gives 600 by 800.
        int slideHeight = parentHeight;
        int slideWidth = slideHeight * 3 / 4;

        HalfLiveImageAdjustView view = new HalfLiveImageAdjustView(context);
        view.setImagePath(imagePath);
        view.setWidth(slideWidth);
        view.setHeight(slideHeight);

        // onCreate runs before the listener is set.
        view.onCreate();

        view.setListener(new LiveImageAdjustView.LiveImageAdjustListener() {
                // Per-view flag so only the first of cancel or finish takes effect.
                private AtomicBoolean done = new AtomicBoolean(false);

                @Override
                public void onCancel() {
                    if (done.compareAndSet(false, true)) {
                        // Back to 771, which posts the shown message through the fall-through in
                        // setStatus.
                        setStatus(771);

                        if (adjustPopupWindow != null) {
                            adjustPopupWindow.dismiss();
                            adjustPopupWindow = null;
                        }

                        if (listener != null) {
                            listener.onAdjustCancelled();
                        }
                    }
                }

                @Override
                public void onFinish(Bitmap bitmap) {
                    if (done.compareAndSet(false, true)) {
                        if (listener != null) {
                            HandlerUtils.getExecutor().execute(() -> listener.onBeforeFinish());
                        }
                        // The adjusted bitmap replaces the field, so prepareBitmap skips decoding
                        // from the path.
                        LiveImageHelper.this.bitmap = bitmap;
                        prepareBitmap(slideWidth, slideHeight);
                    }
                }
            });

        // The popup spans the full parent width, while the slide inside uses the 3:4 size computed
        // above.
        adjustPopupWindow = new PopupWindow(view.getView(), parentWidth, this.popupHeight);

        int[] position = makeView.getMakeViewWindowPosition();

        // Shown without checking the anchor's window token, unlike the panel popup.
        adjustPopupWindow.showAtLocation(makeView, Gravity.NO_GRAVITY, position[0], position[1]);
    }

    private int getParentWidth() {
        return makeView != null ? makeView.getParentSize()[0] : 0;
    }

    private int getParentHeight() {
        return makeView != null ? makeView.getParentSize()[1] : 0;
    }

    private void prepareBitmap(int slideWidth, int slideHeight) {
        // Decodes from the path, sized for the slide, only when the adjust view returned no
        // bitmap.
        if (bitmap == null) {
            BitmapFactory.Options options = BitmapUtils.getSampleOptions(imagePath, slideWidth, slideHeight);
            bitmap = BitmapUtils.decodeBitmap(imagePath, options);
        }

        createLiveImageApi(bitmap);

        if (liveImageApi != null) {
            // true makes a state-0 result report onSaveResult(0) before onComplete.
            processResult(true);
        }
    }

    private void processResult(boolean isSlideNeeded) {
        ARUtil.classifyIfNeeded(imagePath, bitmap, liveImageApi, () -> {
                RxUtils.getBackgroundExecutor().execute(() -> {
                        liveImageApi.requestFaceAdjustInfo((liveImageResultApi) -> {
                                    // -2 ends with an error. -1 falls back to the recording flow
                                    // with results shown. 0 applies face adjust info and finishes
                                    // once the apply callback fires. A null result is handled as -2.
                                    switch (liveImageResultApi == null ? -2 : liveImageResultApi.getFaceState()) {
                                    case -2:
                                        HandlerUtils.getExecutor().execute(() -> {
                                                listener.onCleanup();
                                                dismissAdjustWindow();
                                                setStatus(776);
                                                if (listener != null) {
                                                    listener.onError(status);
                                                }
                                            });
                                        break;
                                    case -1:
                                        HandlerUtils.getExecutor().execute(() -> {
                                                listener.onCleanup();
                                                dismissAdjustWindow();
                                                // Falls back to the gesture panel; passing true to
                                                // startRecording makes onFinish report onComplete
                                                // later.
                                                setStatus(774);
                                                startRecording(true);
                                            });
                                        break;
                                    case 0:
                                        // This branch runs on the query callback's thread; only
                                        // the work after setLiveImage is posted to the handler
                                        // executor.
                                        liveImageApi.applyFaceAdjustInfo();

                                        liveImageApi.setLiveImage((errCode, id) -> {
                                                HandlerUtils.getExecutor().execute(() -> {
                                                        setStatus(772);
                                                        if (listener != null) {
                                                            listener.onCleanup();
                                                            dismissAdjustWindow();

                                                            // Only the adjust-view path reports a save result;
                                                            // startFromParams passes false.
                                                            if (isSlideNeeded) {
                                                                listener.onSaveResult(0);
                                                            }

                                                            listener.onComplete();
                                                        }
                                                    });
                                            });
                                        break;
                                    default:
                                        break;
                                    }
                                });
                    });
            });
    }

    private void dismissLayout() {
        // The reference is cleared only when the popup was showing; an unshown popup keeps its
        // reference until it is replaced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (roundContainer != null) {
            roundContainer.removeAllViews();
        }

        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
            // Nulling the layout makes the next ensureLayout inflate a fresh copy.
            layout = null;
        }
    }

    private void dismissAdjustWindow() {
        // As in dismissLayout, only a showing popup is dismissed and cleared.
        if (adjustPopupWindow != null && adjustPopupWindow.isShowing()) {
            adjustPopupWindow.dismiss();
            adjustPopupWindow = null;
        }
    }

    /**
     * Moves whichever popups are showing to x, y while keeping the parent width and popupHeight.
     */
    public void updatePopupPosition(int x, int y) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(x, y, makeView.getParentSize()[0], popupHeight);
        }

        if (adjustPopupWindow != null && adjustPopupWindow.isShowing()) {
            adjustPopupWindow.update(x, y, makeView.getParentSize()[0], popupHeight);
        }
    }
}
