/*
 * Switches the AR camera between materials as their state changes. onMaterialStateChanged
 * remembers a material at state 111, drops it at state 444, and installs it at state 222.
 * Category-3 materials are installed through the live-image API, from a user photo, a template, an
 * AR package or fake face info. Other materials go through applyMaterialDelayed and applyMaterial
 * to the camera's package path. Ordinary and AR-package installs finish in onInstalledSuccess,
 * which rebuilds the MediaTask and background-music player that reset and releaseMedia later tear
 * down. View updates from camera and live-image callbacks are posted to the main executor.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.ARUtils;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.type.ar.armake.ARUtil;
import com.baidu.input.emotion.type.ar.armake.MediaTask;
import com.baidu.input.emotion.type.ar.armake.callbacks.IGetBGMCallback;
import com.baidu.input.emotion.type.ar.armake.callbacks.IMusicTriggerCallback;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApi;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApplyCallbak;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageHelper;
import com.baidu.input.emotion.type.ar.armake.liveimage.adjust.LiveImageAdjustView;
import com.baidu.input.emotion.type.ar.armake.manager.ARMusicManager;
import com.baidu.input.emotion.type.ar.armake.manager.MusicTriggerManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialType;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;
import com.baidu.input.emotion.type.ar.armake.materialtask.MaterialLoadThread;
import com.baidu.input.emotion.type.ar.armake.presenter.RecordPresenter;
import com.baidu.input.emotion.type.ar.armake.view.IRecordView;
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.emotion.util.BitmapUtils;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.HandlerUtils;
import com.baidu.input.manager.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialInstaller {
    private final FullArMaterialPresenter presenter;
    private RecordPresenter recordPresenter;
    private IRecordView recordView;
    private ARCamera arCamera;
    /**
     * Set only at state 111. A later state 222 installs the material only if it is this same
     * instance.
     */
    private ARMaterial pendingMaterial;
    /**
     * The material being installed or already installed. applyMaterial and the BGM callback
     * compare against it by identity, so a completion for a material that has since been replaced
     * or removed does nothing.
     */
    private ARMaterial currentMaterial;
    /**
     * Created empty here, replaced for each material in the BGM callback, and nulled when
     * released, so every use null-checks it.
     */
    private MediaPlayer bgmPlayer;
    private MaterialLoadThread materialLoadThread;
    private final MusicTriggerManager musicTriggerManager;
    private final MaterialRecordHelper recordHelper = new MaterialRecordHelper();
    private LiveImageApi liveImageApi;
    private boolean isBusy = false;
    /**
     * Plays the installed material's triggered music. It is rebuilt in onInstalledSuccess and
     * released in releaseMedia.
     */
    private MediaTask mediaTask;

    public MaterialInstaller(IRecordView recordView,
            FullArMaterialPresenter presenter,
            ARCamera arCamera,
            MaterialLoadThread materialLoadThread,
            RecordPresenter recordPresenter,
            LiveImageApi liveImageApi) {
        this.bgmPlayer = new MediaPlayer();
        this.recordView = recordView;
        this.presenter = presenter;
        this.materialLoadThread = materialLoadThread;
        this.arCamera = arCamera;
        this.recordPresenter = recordPresenter;
        this.liveImageApi = liveImageApi;
        this.musicTriggerManager = new MusicTriggerManager(this.arCamera);
        // The callback reads mediaTask when a trigger fires, not when it is registered, so
        // triggers follow material switches. While no task exists, triggers are dropped.
        musicTriggerManager.setCallback(new IMusicTriggerCallback() {
            @Override
            public void onTrigger(String musicPath, int actionType, boolean isLoop, int triggerType) {
                if (mediaTask != null) {
                    mediaTask.play(musicPath, actionType, isLoop, triggerType);
                }
            }
        });
    }

    /**
     * Every call first refreshes the action icon: category 3 gets the live-photo icon and all
     * others the select-picture icon. State 111 only remembers the material. State 444 clears
     * pending and current and removes the id from recordHelper. State 222 installs the material
     * only when it is still the pending instance and isBusy is false, so a 222 for a material
     * superseded by a newer 111 is ignored.
     */
    protected void onMaterialStateChanged(ARMaterial materialPackage, ARMaterialCategroyList.ARMaterialCategroy category, int state) {
        if (category.getCate() == 3) {
            recordView.updateActionIconLivePhoto();
        } else {
            recordView.updateActionIconSelectPicture();
        }

        if (state == 111) {
            pendingMaterial = materialPackage;
        }

        if (state == 444) {
            pendingMaterial = null;
            currentMaterial = null;
            recordHelper.remove(materialPackage.getId());
            // Among category-3 removals, only liveType 2 does more. It clears the live-image AR
            // package with an empty path, then reinstalls the first material left in recordHelper.
            if (category.getCate() == 3) {
                boolean isLiveImageMode;
                if (materialPackage.getLiveType() == 2) {
                    isLiveImageMode = true;
                } else {
                    isLiveImageMode = false;
                }
                if (isLiveImageMode) {
                    runOnMainThread(recordView::dismissEditView);
                    liveImageApi.setARPackageForLiveImage("", (code, extra) -> runOnMainThread(() -> onInstalledSuccess(recordHelper.getFirstMaterial())));
                }
            } else {
                // Removing a material from any other category closes edit mode and resets the
                // renderer and media.
                runOnMainThread(this::exitEditMode);
            }
        }

        if (state == 222 && pendingMaterial == materialPackage && !isBusy) {
            // Current is set before any asynchronous work starts, because the completion checks
            // compare against currentMaterial.
            currentMaterial = pendingMaterial;
            recordHelper.setCurrentCategory(category);
            if (category.getCate() == 3) {
                // Clears any apply callback left by an earlier photo material; the id -100 branch
                // then registers its own.
                liveImageApi.setApplyCallback((LiveImageApplyCallbak) null);
                if (materialPackage.getLiveType() == 1) {
                    // liveType 1 builds the live image from a picture. Material touch events are
                    // shielded here and restored by the adjust view's cancel path and by the
                    // face-state -2 path.
                    recordView.shieldMaterialTouchEvent();
                    String path;
                    // Id -100 is treated as a CustomPhotoMaterial, and the apply callback stores
                    // face state, scaled bitmap and adjust info on it. If isComplete() is false,
                    // the face character is reset to Integer.MIN_VALUE and the user adjusts the
                    // photo first. Otherwise the stored material is applied behind the loading
                    // indicator.
                    if (materialPackage.getId() == -100) {
                        CustomPhotoMaterial photoMaterial = (CustomPhotoMaterial) materialPackage;
                        path = photoMaterial.getPhotoPath();
                        liveImageApi.setApplyCallback((faceExitState, faceImageBitmap, arFaceAdjustInfo) -> {
                            photoMaterial.setFaceCharacter(faceExitState);
                            photoMaterial.setScaledBitmap(faceImageBitmap);
                            photoMaterial.saveFaceAdjustInfo(arFaceAdjustInfo);
                        });
                        if (!photoMaterial.isComplete()) {
                            liveImageApi.setFaceCharacter(Integer.MIN_VALUE);
                            showLiveImageAdjust(path, materialPackage, category);
                        } else {
                            showInstallLoading();
                            liveImageApi.applyMaterial(photoMaterial, (code, extra) -> runOnMainThread(() -> {
                                enterLivePhotoMode(photoMaterial, category);
                                dismissInstallLoading();
                            }));
                        }
                    } else {
                        // Template materials list their files in the package's config.json. A
                        // missing config or a null list returns before the gesture path is set.
                        String packageDir = ARMaterialManager.getPackageDir(materialPackage);
                        File configPath = new File(packageDir, "config.json");
                        if (!configPath.exists()) {
                            return;
                        }
                        String[] filePaths = ARUtils.getPackageFiles(configPath.getAbsolutePath());
                        if (filePaths == null) {
                            ARApi.log("[ERROR] : LIVE IMAGE TEMPLATE NOT EXSIT");
                            return;
                        }
                        // Entry 0 is the picture, used as the gesture path and as the
                        // face-detection source. Entry 3, when present, feeds
                        // ARUtil.getCategoryCode; a three-entry list gives a null category. When
                        // isInvalidParams rejects the list, the face is detected on entry 0
                        // instead of applying the template.
                        path = filePaths[0];
                        String packageCategory = filePaths.length > 3 ? filePaths[3] : null;
                        liveImageApi.setFaceCharacter(ARUtil.getCategoryCode(packageCategory));
                        if (LiveImageHelper.isInvalidParams(filePaths)) {
                            detectFaceAndEnterLivePhoto(materialPackage, category, null, path);
                        } else {
                            showInstallLoading();
                            liveImageApi.setLiveImageWithTemplate(filePaths[0], filePaths[1], filePaths[2], filePaths[3], (code, extra) -> runOnMainThread(() -> {
                                enterLivePhotoMode(materialPackage, category);
                                dismissInstallLoading();
                            }));
                        }
                    }
                    // Reached by both liveType-1 branches once their asynchronous work has
                    // started.
                    recordPresenter.setGesturePath(path);
                } else if (materialPackage.getLiveType() == 2) {
                    recordHelper.addMaterial(currentMaterial);
                    showInstallLoading();
                    runOnMainThread(recordView::dismissEditView);
                    String packageDir = ARMaterialManager.getPackageDir(materialPackage);
                    liveImageApi.setARPackageForLiveImage(packageDir, (code, extra) -> {
                        dismissInstallLoading();
                        runOnMainThread(() -> onInstalledSuccess(materialPackage));
                    });
                } else if (materialPackage.getLiveType() == 3) {
                    recordHelper.addMaterial(currentMaterial);
                    String packageDir = ARMaterialManager.getPackageDir(materialPackage);
                    liveImageApi.setFakeFaceInfoForLiveImage(packageDir);
                    RxUtils.mainExecutor().execute(() -> {
                        if (materialPackage.getId() == -101) {
                            recordView.updateCameraIconEnable();
                        } else {
                            recordView.updateCameraIconDisable();
                        }
                    });
                }
            } else {
                // Other categories keep a single material: the helper is cleared before adding,
                // the gesture path is emptied and fake face info is cleared.
                recordHelper.clear();
                recordHelper.addMaterial(currentMaterial);
                applyMaterialDelayed(materialPackage);
                recordPresenter.setGesturePath("");
                liveImageApi.clearFakeFaceInfo();
            }
        }
    }

    /**
     * LIVE2D gets the Live2D renderer. NORMAL, any other type, and null (passed by reset) get the
     * normal renderer.
     */
    private void applyRenderType(ARMaterial materialPackage) {
        if (materialPackage != null) {
            switch (materialPackage.getType()) {
                case LIVE2D:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_LIVE2D);
                    break;
                case NORMAL:
                default:
                    arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
            }
        } else {
            arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
        }
    }

    /**
     * The AtomicBoolean makes cancel and finish one-shot and mutually exclusive, so a second tap
     * cannot both tear down and install. Cancel clears recordHelper, exits edit mode and calls
     * setCurItem(1, null). Finish runs face detection on the adjusted bitmap.
     */
    private void showLiveImageAdjust(final String imagePath, final ARMaterial materialPackage, final ARMaterialCategroyList.ARMaterialCategroy category) {
        recordView.showLiveImageAdjustView(imagePath, new LiveImageAdjustView.LiveImageAdjustListener() {
            private AtomicBoolean finished = new AtomicBoolean(false);

            @Override
            public void onCancel() {
                if (finished.compareAndSet(false, true)) {
                    recordView.dismissImageAdjustView();
                    recordView.restoreMaterialTouchEvent();
                    recordHelper.clear();
                    exitEditMode();
                    recordView.setCurItem(1, null);
                }
            }

            @Override
            public void onFinish(Bitmap adjustResult) {
                if (finished.compareAndSet(false, true)) {
                    detectFaceAndEnterLivePhoto(materialPackage, category, adjustResult, imagePath);
                }
            }
        });
    }

    /**
     * Decoding is sampled against screen width and three quarters of screen height; a 1080x1920
     * screen gives a 1080x1440 bound.
     */
    private Bitmap loadBitmap(String filePath) {
        return BitmapUtils.decodeBitmap(filePath, BitmapUtils.getSampleOptions(filePath, Global.screenWidth, Global.screenHeight * 3 / 4));
    }

    /**
     * When no adjusted bitmap is given, picturePath is decoded. The bitmap is passed to the
     * live-image API, ARUtil classifies it if needed, and face adjust info is then requested on a
     * worker executor. The reported face state decides the outcome. At -2 the UI shows the failure
     * view, recordHelper is cleared and the camera returns to camera mode. At -1 the adjust info
     * goes to recordPresenter, which selects the material. At 0 the live image is prepared and
     * set, and live-photo mode starts on completion.
     */
    private void detectFaceAndEnterLivePhoto(ARMaterial materialPackage, ARMaterialCategroyList.ARMaterialCategroy category, Bitmap initBitmap, String picturePath) {
        recordView.showInstallLoading();
        if (initBitmap == null) {
            initBitmap = loadBitmap(picturePath);
        }
        liveImageApi.setBitmap(initBitmap);
        ARUtil.classifyIfNeeded(picturePath, initBitmap, liveImageApi, () -> RxUtils.workerExecutor().execute(
                () -> liveImageApi.requestFaceAdjustInfo(adjustInfo -> {

                    switch (adjustInfo.getFaceState()) {
                        case -2:
                            runOnMainThread(() -> {
                                recordView.restoreMaterialTouchEvent();
                                recordView.dismissInstallLoading();
                                recordView.dismissImageAdjustView();
                                recordView.showFaceDetectFailView();
                            });
                            recordHelper.clear();
                            arCamera.changeToCameraMode();
                            recordPresenter.setFaceAdjustInfo(null);
                            break;
                        case -1:
                            HandlerUtils.getExecutor().execute(() -> {
                                recordView.dismissInstallLoading();
                                recordView.dismissImageAdjustView();
                                recordPresenter.setFaceAdjustInfo(adjustInfo);
                                recordPresenter.selectLivePhotoMaterial(materialPackage);
                            });
                            break;
                        case 0:
                            liveImageApi.prepareLiveImage();
                            liveImageApi.setLiveImage((code, extra) -> runOnMainThread(() -> {
                                enterLivePhotoMode(materialPackage, category);
                                recordView.dismissInstallLoading();
                                recordView.dismissImageAdjustView();
                            }));
                            break;
                    }
                })));
    }

    /**
     * Notifies the view and then the presenter with the same material and category.
     */
    private void enterLivePhotoMode(ARMaterial ARMaterialPackage, ARMaterialCategroyList.ARMaterialCategroy category) {
        recordView.enterLivePhotoMode(ARMaterialPackage, category);
        presenter.enterLivePhotoMode(ARMaterialPackage, category);
    }


    /**
     * LIVE2D materials are applied 200 ms later through a Handler on the calling thread's Looper,
     * so this must run on a Looper thread. Other types apply at once. Because applyMaterial
     * rechecks currentMaterial, switching material within the 200 ms turns the delayed call into a
     * no-op.
     */
    private void applyMaterialDelayed(final ARMaterial materialPackage) {
        if (materialPackage.getType() == ARMaterialType.LIVE2D) {
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyMaterial(materialPackage);
                }
            }, 200);
        } else {
            applyMaterial(materialPackage);
        }
    }

    /**
     * Does nothing unless the material is still currentMaterial. Category 2 also forces camera
     * mode and hides the gesture view. The package-path completion is posted to the main executor
     * and ends in onInstalledSuccess.
     */
    private void applyMaterial(ARMaterial materialPackage) {
        if (currentMaterial == materialPackage) {
            showInstallLoading();
            applyRenderType(materialPackage);
            recordView.switchIconState(materialPackage, recordHelper.getCurrentCategory());
            if (recordHelper.getCurrentCategory().getCate() == 2) {
                arCamera.changeToCameraMode();
                recordView.hideGestureView();
            }
            arCamera.setARPackagePath(ARMaterialManager.getPackageDir(materialPackage), () -> runOnMainThread(() -> onInstalledSuccess(materialPackage)));
        }
    }

    /**
     * The music icon is hidden first. It is shown again if the material lists music ids, which are
     * also queued for download, or if a BGM path resolves. The old MediaTask is replaced by one
     * using the current mute preference, and the old bgmPlayer is released before the new BGM is
     * looked up.
     */
    public void onInstalledSuccess(ARMaterial materialPackage) {
        recordView.setIvMusicSettingVisibility(View.GONE);
        if (ARMaterialManager.isInfoValid(materialPackage)) {
            recordView.showTaiheLogo();
        } else {
            recordView.dismissTaiheLogo();
        }
        List<Integer> musics = materialPackage.getMusicIds();
        if (!CollectionUtil.isEmpty(musics)) {
            recordView.setIvMusicSettingVisibility(View.VISIBLE);
            ARMusicManager.getInstance().downloadMusic(musics);
        }

        if (mediaTask != null) {
            mediaTask.release();
        }
        mediaTask = new MediaTask(materialPackage, isMuted());

        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }

        dismissInstallLoading();
        recordView.onInstalledSuccess(materialPackage);

        // The hint appears only while recordHelper reports no live photo.
        if (!TextUtils.isEmpty(materialPackage.getHintString()) && recordHelper.isLivePhotoEmpty()) {
            recordView.showActionHint(materialPackage.getHintString());
        }

        // The callback's materialPackage parameter shadows the argument. The identity check
        // against currentMaterial discards results for a material that was switched away or
        // removed, since state 444 nulls currentMaterial.
        ARMaterialManager.resolveBgmPath(materialPackage, new IGetBGMCallback() {
            @Override
            public void onBgmResult(ARMaterial materialPackage, final String musicPath) {
                runOnMainThread(() -> {
                    if (currentMaterial == materialPackage && !TextUtils.isEmpty(musicPath)) {
                        recordView.setIvMusicSettingVisibility(View.VISIBLE);
                        bgmPlayer = new MediaPlayer();
                        try {
                            bgmPlayer.setDataSource(musicPath);
                            bgmPlayer.setLooping(false);
                            bgmPlayer.prepare();
                            // Looping is done by hand instead of with setLooping. On each
                            // completion, decrypted-dir music with a positive parsed id records a
                            // play, then the track restarts from 0, so every loop is counted.
                            bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (ARMusicManager.getInstance().isInDecryptDir(musicPath)) {
                                        int musicIds = ARMusicManager.parseIdFromPath(musicPath);
                                        if (musicIds > 0) {
                                            ARMusicManager.getInstance().recordMusic(musicIds);
                                        }
                                    }
                                    mp.seekTo(0);
                                    mp.start();
                                }
                            });
                            // When muted, the player is prepared but not started, and
                            // setPaused(false) also checks mute before starting it.
                            if (!isMuted()) {
                                bgmPlayer.start();
                                if (ARMusicManager.getInstance().isInDecryptDir(musicPath)) {
                                    int musicIds = ARMusicManager.parseIdFromPath(musicPath);
                                    if (musicIds > 0) {
                                        ARMusicManager.getInstance().recordMusic(musicIds);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            bgmPlayer.release();
                            bgmPlayer = null;
                            recordView.setIvMusicSettingVisibility(CollectionUtil.isEmpty(materialPackage.getMusicIds()) ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Read from the "aremotion_mute" mmkv preference on every call, default false, so a change
     * applies at the next install or resume.
     */
    private boolean isMuted() {
        return PreferenceManager.mmkvPreference.getBoolean("aremotion_mute", false);
    }


    private void exitEditMode() {
        recordView.dismissEditView();
        recordView.hideFaceDetectFailView();
        reset();
    }

    /**
     * Restores the plain camera: normal renderer, icons for no material, the loaded material
     * cleared only when a load thread was supplied, and media released. pendingMaterial,
     * currentMaterial and recordHelper are left untouched.
     */
    public void reset() {
        applyRenderType(null);
        recordView.switchIconState(null, null);
        if (materialLoadThread != null) {
            recordView.setIvMusicSettingVisibility(View.GONE);
            materialLoadThread.clearMaterial();
        }
        releaseMedia();
    }

    /**
     * Both players are nulled after release, so later setPaused and onInstalledSuccess calls skip
     * them.
     */
    private void releaseMedia() {
        recordView.dismissTaiheLogo();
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
     * Pausing stops both players. Resuming restarts the BGM only when not muted, while
     * mediaTask.resume runs regardless of mute.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            if (bgmPlayer != null) {
                bgmPlayer.pause();
            }
            if (mediaTask != null) {
                mediaTask.pause();
            }
        } else {
            if (bgmPlayer != null && !isMuted()) {
                bgmPlayer.start();
            }
            if (mediaTask != null) {
                mediaTask.resume();
            }
        }
    }

    private void showInstallLoading() {
        runOnMainThread(() -> recordView.showInstallLoading());
    }

    private void dismissInstallLoading() {
        runOnMainThread(() -> recordView.dismissInstallLoading());
    }

    private void runOnMainThread(Runnable runnable) {
        RxUtils.mainExecutor().execute(runnable);
    }

    public MaterialRecordHelper getRecordHelper() {
        return recordHelper;
    }

}
