/*
 * Hosts the AR camera rendering in one of two stacked surfaces: a GLSurfaceView for normal
 * rendering, or an ARGLSurfaceView created only when Live2D rendering is first chosen. Callers
 * push camera frames through processFrame into a FaceThread, which detects faces through whichever
 * surface is active, as getCurrentCameraCallback returns it. Most public calls forward to that
 * same active surface, and the normal surface posts most native work as render tasks on the
 * AREmotion it is attached to. A lock on RenderType.class together with the faceInfoPaused flag
 * keeps face data from reaching native code while the view is switching modes, paused, or tearing
 * down its surface.
 */
package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.aremotion.ARNative;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetLiveImageCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.SetPackageCallback2;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.ARGLSurfaceView;
import com.baidu.input.aremotion.framework.face.FaceAdjustInfo;
import com.baidu.input.aremotion.framework.face.FaceMask;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceAdjustCallback;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.aremotion.framework.face.InputData;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Frame layout that owns both rendering surfaces and the face thread, and delegates most work to
 * whichever surface matches the current render type.
 */
public class AREmotionView extends FrameLayout {
    private Context mContext;

    /**
     * Handle of the native target view; zero means getNativeClassID has not created it yet, and
     * size changes are ignored until it exists.
     */
    protected long mNativeClassID = 0;

    /**
     * Volatile because the face thread and the GL thread read it through getCurrentCameraCallback
     * and onRenderFrame, while switchRenderType writes it.
     */
    private volatile RenderType renderType = RenderType.RENDER_TYPE_NORMAL;

    private IARView viewCallback;

    /**
     * The normal-mode surface is always created in init; the Live2D surface stays null until
     * ensureLive2DView runs.
     */
    private GPUImageViewGLSurfaceView surfaceView;
    private ARGLSurfaceView live2dView;
    private AREmotion emotion;
    /**
     * Worker thread that is named here but not started; submitFrame starts it on the first frame.
     */
    private FaceThread faceThread;

    public AREmotionView(Context context) {
        super(context);
        init(context, null);
    }

    public AREmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Native id used by the inner surface for face info, recording and live images; zero disables
     * those calls, and the detach finalizer resets it to zero.
     */
    private long arCameraId = 0;

    public void setViewCallback(IARView viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Builds the normal surface, attaches it to a new AREmotion and adds it as the first child, so
     * a later Live2D view is stacked above it.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        surfaceView = new GPUImageViewGLSurfaceView(context, attrs, this);
        // With ARApi.isOnTop the GL surface is drawn above the window, not behind it.
        if (ARApi.isOnTop()) {
            surfaceView.setZOrderOnTop(true);
        }

        emotion = new AREmotion();
        emotion.attachView(surfaceView);
        addView(surfaceView);
        faceThread = new FaceThread();
        faceThread.setName("FaceThread");
    }

    /**
     * Creates the Live2D surface at most once and passes on the view callback only if one is
     * already set; a callback set afterwards does not reach it.
     */
    private void ensureLive2DView() {
        if (mContext != null && live2dView == null) {
            live2dView = new ARGLSurfaceView(mContext);
            if (viewCallback != null) {
                live2dView.setViewCallback(viewCallback);
            }
            addView(live2dView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Toggles visibility between the two surfaces and records the new type. Calling it with the
     * type already in effect does nothing, so the camera is not touched either.
     */
    public void switchRenderType(RenderType type, ARCamera camera) {
        // Holds the same lock as onRenderFrame, so no face info is pushed to native code halfway
        // through a switch.
        synchronized (RenderType.class) {
            if (this.renderType != type) {
                // The camera is updated on the surface that is active before the switch; for the
                // normal surface this posts setARPackage with a null path and no callback.
                ISurfaceView iSurfaceView = getCurrentCameraCallback();
                if (iSurfaceView != null) {
                    iSurfaceView.updateCamera(camera);
                }

                if (type == RenderType.RENDER_TYPE_LIVE2D) {
                    ensureLive2DView();
                    if (surfaceView != null) {
                        surfaceView.setVisibility(View.GONE);
                    }

                    if (live2dView != null) {
                        live2dView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (live2dView != null) {
                        live2dView.setVisibility(View.GONE);
                    }

                    if (surfaceView != null) {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }

                // The type is written only after the views change, then passed to the face thread
                // so that detection follows the new mode.
                this.renderType = type;
                faceThread.setRenderType(this.renderType);
            }
        }
    }

    public RenderType getCurrentRenderType() {
        return renderType;
    }

    /**
     * Creates the native target view on first call. If the surface has already been laid out, it
     * replays the current size at once, because onSurfaceSizeChanged ignores sizes that arrive
     * while the id is still zero.
     */
    public long getNativeClassID() {
        if (mNativeClassID == 0) {
            ARApi.log("nativeTargetViewNew");
            mNativeClassID = ARNative.nativeTargetViewNew();

            // A size of zero in either dimension means no layout yet; surfaceChanged will report
            // the size later.
            if (surfaceView.getWidth() != 0 && surfaceView.getHeight() != 0) {
                onSurfaceSizeChanged(surfaceView.getWidth(), surfaceView.getHeight());
            }
        }

        return mNativeClassID;
    }

    /**
     * Resets camera state on both surfaces, not just the active one, and drops the face thread's
     * pending frame. For the normal surface this zeroes the camera's native id, so later
     * setARPackage or recording calls skip it until the id is set again.
     */
    void resetCameraState(ARCamera camera) {
        if (surfaceView != null) {
            surfaceView.resetCameraId(camera);
        }

        if (live2dView != null) {
            live2dView.resetCamera(camera);
        }

        faceThread.resetFrame();
    }

    /**
     * Forwards the size only after the native target view exists; before that the size is dropped,
     * and getNativeClassID makes up for it.
     */
    protected void onSurfaceSizeChanged(int w, int h) {
        if (mNativeClassID != 0) {
            ARApi.log("nativeTargetViewOnSizeChanged : w = " + w + " , h = " + h);
            ARNative.nativeTargetViewOnSizeChanged(mNativeClassID, w, h);
        }
    }

    public void setARCameraId(long id) {
        arCameraId = id;
    }

    public long getARCameraId() {
        return arCameraId;
    }

    /**
     * Forwards to the active surface. In normal mode the image is applied only when live face info
     * exists and arCameraId is nonzero when the render task runs.
     */
    public void setLiveImageRaw(final String path, final Bitmap bitmap,
                                final SetLiveImageCallback callback1, final SetLiveImageCallback callback2) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.setLiveImageRaw(path, bitmap, callback1, callback2);
        }
    }

    /**
     * Forwards to the active surface. In normal mode both face and mask strings must be non-empty,
     * and the camera id is checked at call time, not when the task runs.
     */
    public void setLiveImageWithTemplate(final String path, final Bitmap bitmap, final String faceInfo,
                                         final String maskInfo, final SetLiveImageCallback callback1, final SetLiveImageCallback callback2) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.setLiveImageWithTemplate(path, bitmap, faceInfo, maskInfo, callback1, callback2);
        }
    }

    public void requestFaceAdjustInfo(Bitmap bitmap, IFaceAdjustCallback callback, int adjustType) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.adjustFaceInfo(bitmap, callback, adjustType);
        }
    }

    public void setARPackageForLiveImage(final ARCamera camera, final String pathPrefix,
                                         final SetPackageCallback2 callback) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.setARPackageForLiveImage(camera, pathPrefix, callback);
        }
    }

    public void setFakeFaceInfoForLiveImage(final ARCamera camera, final String fakeFaceInfoDir) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.setFakeFaceInfoForLiveImage(camera, fakeFaceInfoDir);
        }
    }

    /**
     * Starts paused; surfaceChanged clears it, and pause calls, surface destruction and detaching
     * set it again. While it is true, onRenderFrame pushes no face info.
     */
    private volatile boolean faceInfoPaused = true;

    public void stopSetFaceInfo() {
        synchronized (RenderType.class) {
            ARApi.log("stopSetFaceInfo");
            faceInfoPaused = true;
        }
    }

    public void resumeFaceInfo() {
        synchronized (RenderType.class) {
            ARApi.log("resumeSetFaceInfo");
            faceInfoPaused = false;
        }
    }

    /**
     * Starts the face thread lazily on the first frame, then hands it the frame together with the
     * surface that is active right now, so each frame is detected by the view current at submit
     * time.
     */
    private void submitFrame(byte[] data, int cameraID, int width, int height, int format, ARCamera camera,
                             Bitmap inputImage) {
        if (!faceThread.isAlive()) {
            faceThread.start();
        }

        // The active surface is captured here, so a frame submitted just before a render-type
        // switch may still be detected by the previous surface.
        faceThread.setInputData(data, cameraID, width, height, format, camera, inputImage, getCurrentCameraCallback());
        faceThread.notifyNewFrame();
    }

    void processFrame(byte[] data, int width, int height, int cameraID, int format, ARCamera camera,
                      Bitmap inputImage) {
        submitFrame(data, cameraID, width, height, format, camera, inputImage);
    }

    /**
     * RENDER_TYPE_LIVE2D returns the Live2D view; every other type falls back to the normal
     * surface.
     */
    public ISurfaceView getCurrentCameraCallback() {
        switch (renderType) {
            case RENDER_TYPE_NORMAL:
                return surfaceView;
            case RENDER_TYPE_LIVE2D:
                return live2dView;
            default:
                return surfaceView;
        }
    }

    void startRecording(ARCamera camera,
                        final StartRecordCallback startRecordCallback,
                        final RecordingCallback recordingCallback,
                        final StopRecordCallback stopRecordCallback,
                        int fps, int width, int height, boolean useSound) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.startRecording(camera,
                    startRecordCallback, recordingCallback, stopRecordCallback, fps, width, height, useSound);
        }
    }

    /**
     * Calls attachCamera on the active surface; in normal mode this issues the native
     * stop-recording call for arCameraId and does nothing if that id or the camera is zero or
     * null.
     */
    void stopRecording(final ARCamera camera) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.attachCamera(camera);
        }
    }

    /**
     * Calls detachCamera on the active surface; in normal mode this cancels native recording for
     * arCameraId, with the same null and zero guards.
     */
    void cancelRecording(final ARCamera camera) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.detachCamera(camera);
        }
    }

    /**
     * Loads an emotion package through the active surface; in normal mode the native call runs
     * later as a render task.
     */
    void setEmotionPath(final ARCamera camera, final String path, final SetPackageCallback callback) {
        ISurfaceView iSurfaceView = getCurrentCameraCallback();
        if (iSurfaceView != null) {
            iSurfaceView.setARPackage(camera, path, callback);
        }
    }

    public void addFaceDetectorCallbackList(IFaceDetectorCallback callback) {
        faceThread.addFaceDetectorCallbackList(callback);
    }

    public boolean removeFaceDetectorCallbackList(IFaceDetectorCallback callback) {
        return faceThread.removeFaceDetectorCallbackList(callback);
    }

    // 渲染平均耗时 ms
    float getRenderAvgCostTime() {
        // Only the Live2D surface reports this; while it has not been created the result is 0.
        float result = 0;
        if (live2dView != null) {
            result = live2dView.getRenderAvgCostTime();
        }

        return result;
    }

    // 人脸检测平均耗时 ms
    float getFaceDetectAvgCostTime() {
        // Returns 0 when there is no face thread; otherwise the average comes from the thread's
        // own records.
        float result = 0;
        if (faceThread != null) {
            result = faceThread.getFaceDetectAvgCostTime();
        }

        return result;
    }


    // 如果想精细化控制渲染过程，请参考使用这个方法
    // 因为AREmotionView中的渲染过程是简单封装的，
    // 更多控制需要修改或者是直接使用render的方式，
    // 你也可以把AREmotionView当成一是示例
    public AREmotion getEmotionContext() {
        // Returns the AREmotion the normal surface was attached to in init.
        return emotion;
    }

    /**
     * Normal-mode GL surface. Its render-task methods run through emotion, face detection runs on
     * the face thread, and the face-adjust callbacks are posted to the main looper.
     */
    class GPUImageViewGLSurfaceView extends GLSurfaceView implements ISurfaceView {
        /**
         * Results of the previous detectFaces call. Camera tracking uses them to notice a switch
         * from a still image that had a face back to camera frames.
         */
        private boolean lastDetectFace = false, lastBitmapNull = true;

        /**
         * Drops the camera's native id so calls that check it, such as startRecording, skip this
         * camera.
         */
        public void resetCameraId(ARCamera camera) {
            camera.mNativeClassID = 0l;
        }

        /**
         * adjustRequested, pendingBitmap, faceAdjustCallback and adjustType are written together
         * under this object's lock by adjustFaceInfo and read together under the same lock by the
         * adjast methods.
         */
        private boolean needsAdjust = false;
        private boolean adjustRequested = false;

        /**
         * Volatile so that detectFaces can see a request from another thread without taking the
         * lock before deciding whether to run still-image detection.
         */
        private volatile Bitmap pendingBitmap;
        private IFaceAdjustCallback faceAdjustCallback;
        private int adjustType = 0;

        private AREmotionView owner;

        public GPUImageViewGLSurfaceView(Context context, AttributeSet attrs, AREmotionView owner) {
            super(context, attrs);
            this.owner = owner;
        }

        /**
         * Pauses face info, then finalizes the native emotion on the GL thread and blocks the
         * caller until it finishes, before the GL thread goes away in super.onDetachedFromWindow.
         */
        @Override
        protected void onDetachedFromWindow() {
            synchronized (RenderType.class) {
                ARApi.log("onDetachedFromWindow : start");
                faceInfoPaused = true;
            }

            // The latch is counted down either by the queued finalizer or at once when there is no
            // camera id, so the wait below returns immediately in the zero-id case.
            final CountDownLatch latch = new CountDownLatch(1);
            if (getARCameraId() != 0) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        ARApi.log("nativeAREmotionFinalize : " + getARCameraId());
                        ARNative.nativeAREmotionFinalize(getARCameraId());
                        AREmotion.release();
                        setARCameraId(0);
                        latch.countDown();
                    }
                });
            } else {
                ARApi.log("nativeAREmotionFinalize : failed, nativeID = 0");
                latch.countDown();
            }

            try {
                // Waits at most 3 seconds; an interrupt is only printed, and the count check below
                // then decides what happens.
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A count that is still 1 means the finalizer did not run within the timeout, and the
            // process is killed instead of going on with detachment.
            long count = latch.getCount();
            if (count != 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            super.onDetachedFromWindow();
            if (viewCallback != null) {
                viewCallback.stopAR();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ARApi.log("surfaceCreated");
            super.surfaceCreated(holder);
        }

        /**
         * Reports the new size to the owner, which passes it to native code only if the target
         * view already exists, then allows face info and tells the view callback to start AR.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            super.surfaceChanged(holder, format, w, h);
            owner.onSurfaceSizeChanged(w, h);

            // 只有在surfaceChanged之后才允许设置人脸数据
            faceInfoPaused = false;

            // faceInfoPaused was cleared just above without the lock, so onRenderFrame may push
            // face info from this point on.
            ARApi.log("surfaceChanged");
            if (viewCallback != null) {
                viewCallback.startAR();
            }
        }

        /**
         * Reuses setARPackage with a null path and no callback; with a null camera it does
         * nothing.
         */
        @Override
        public void updateCamera(ARCamera camera) {
            setARPackage(camera, null, null);
        }

        /**
         * Sets the pause under the shared lock before the GL surface is destroyed, so a concurrent
         * onRenderFrame cannot push face info for a surface that is going away.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (RenderType.class) {
                faceInfoPaused = true;
                super.surfaceDestroyed(holder);
            }
        }

        /**
         * Checks the camera's own native id, not arCameraId, and returns silently when the camera
         * is null or that id is zero.
         */
        @Override
        public void startRecording(ARCamera camera,
                                   final StartRecordCallback startRecordCallback,
                                   final RecordingCallback recordingCallback,
                                   final StopRecordCallback stopRecordCallback,
                                   int fps, int width, int height, boolean useSound) {
            if (camera == null) {
                return;
            }

            long nativeID = camera.mNativeClassID;
            if (nativeID == 0) {
                return;
            }

            ARApi.log("nativeStartRecording : fps = "
                    + fps + ", width = " + width + ", height = " + height);
            ARNative.nativeStartRecording(startRecordCallback, recordingCallback, stopRecordCallback,
                    fps, nativeID, width, height, useSound);
        }

        /**
         * Despite the name, this issues the native stop-recording call for arCameraId; the camera
         * object is only checked for null.
         */
        @Override
        public void attachCamera(ARCamera camera) {
            if (camera == null || getARCameraId() == 0) {
                return;
            }

            ARApi.log("nativeStopRecording");
            ARNative.nativeStopRecording(getARCameraId());
        }

        /**
         * Issues the native cancel-recording call for arCameraId; the camera object is only
         * checked for null.
         */
        @Override
        public void detachCamera(ARCamera camera) {
            if (camera == null || getARCameraId() == 0) {
                return;
            }

            ARNative.nativeCancelRecording(getARCameraId());
        }

        /**
         * The camera's native id is read inside the task, when it runs, so a reset between posting
         * and running sends zero.
         */
        @Override
        public void setARPackage(final ARCamera camera, final String path, final SetPackageCallback callback) {
            if (camera == null) {
                return;
            }

            emotion.postRenderTask(new Runnable() {
                @Override
                public void run() {
                    long nativeID = camera.mNativeClassID;
                    ARApi.log("nativeSetEmotionPath : path = " + path);
                    ARNative.nativeSetEmotionPath(path, nativeID, callback);
                }
            });
        }

        /**
         * Chooses between still-image detection, when a bitmap is given or an adjust request is
         * pending, and tracking on camera pixels otherwise, then records the outcome for the next
         * call.
         */
        @Override
        public Faces detectFaces(byte[] data, int width, int height, int format, int cameraID,
                                 ARCamera camera, final Bitmap bitmap,
                                 FaceThread faceThread, Faces faces) {
            System.nanoTime();
            // A pending adjust bitmap forces the still-image path even when this frame has no
            // bitmap.
            if (bitmap != null || pendingBitmap != null) {
                boolean update = false;
                // A newly supplied input image is consumed here: the ready flag is cleared and the
                // old faces are reset, so detection runs again for that image.
                if (camera.getInputBitmapReady()) {
                    update = true;
                    camera.setInputBitmapReady(false);
                    faces.reset();
                }

                // The still image is detected again only when no face is known, the image changed,
                // or an adjust request waits; otherwise the earlier result is kept.
                if (!faces.isDetectFace() || update || pendingBitmap != null) {
                    int adjustTypeTmp = adjustType;
                    // Types 0 and 2 use human face tracking; any other type goes to the
                    // cat-and-dog path.
                    if (adjustTypeTmp == 0 || adjustTypeTmp == 2) {
                        adjastFaceInfoByFaces(bitmap, faces, camera, adjustType);
                    } else {
                        adjastFaceInfoByBitmap(bitmap, camera, adjustType);
                    }
                }
            } else {
                // 使用摄像头的数据来做人脸跟踪
                if (camera.getFaceTrackingEnabled() && !needsAdjust && lastBitmapNull && lastDetectFace) {
                    // Set once, when tracking is enabled and the previous call had no bitmap but
                    // did see a face.
                    needsAdjust = true;
                }

                // The start time is recorded only when the tracker finds at least one face, so
                // frames with no face are left out of the average detection time.
                long trackStartTime = System.currentTimeMillis();
                FaceNative2.bdTrackPixels(data, 5, width, height, cameraID,
                        faces, FaceNative2.bdGetFaceNew());
                FaceNative2.bdFaceNewSource(false);
                if (faces != null && faces.count > 0) {
                    if (faceThread != null) {
                        faceThread.recordDetectTime(trackStartTime);
                    }
                }
            }

            // Saved after both paths so the next call can compare with this one.
            boolean detectFace = faces.isDetectFace();
            lastDetectFace = detectFace;
            lastBitmapNull = bitmap == null;
            return faces;
        }

        /**
         * Tracks a cat or dog face on the pending bitmap, or on the frame bitmap when nothing is
         * pending, using the default face file under the camera's base resource path. The adjust
         * callback is answered only when a request was waiting.
         */
        private void adjastFaceInfoByBitmap(final Bitmap bitmap, final ARCamera camera, final int type) {
            File catdogFaceInfo = new File(camera.getaBaseResPath(), "liveimage_catdog/default_face.json");
            // Native fake-face data is loaded from the default face file and passed to the
            // cat-and-dog tracker below.
            long pNativeFaceInfo = ARNative.nativeGetFakeFaceInfo(arCameraId, catdogFaceInfo.getAbsolutePath());
            Bitmap tmpBitmap = bitmap;
            final IFaceAdjustCallback faceAdjustCallback;
            boolean adjustRequested;
            // Takes a snapshot of the request and clears its flag in one locked step, so a request
            // that arrives later stays pending for the next frame instead of being lost.
            synchronized (this) {
                if (pendingBitmap != null) {
                    tmpBitmap = pendingBitmap;
                }
                faceAdjustCallback = this.faceAdjustCallback;
                adjustRequested = this.adjustRequested;
                this.adjustRequested = false;
            }

            // Uses a fresh Faces object, so this path leaves the caller's faces untouched.
            Faces faces = new Faces();
            int catdogType = 2;
            FaceNative2.bdTrackBitmapPixel(tmpBitmap, catdogType, tmpBitmap.getWidth(),
                    tmpBitmap.getHeight(), 0, faces, true);

            // The callback reports -2 when tracking fails or no adjust info is available, and 0
            // with the info on success; with no callback set, nothing is posted.
            boolean ok = FaceNative2.bdTrackCatDog(tmpBitmap, catdogType, tmpBitmap.getWidth(),
                    tmpBitmap.getHeight(), 0, pNativeFaceInfo);
            // Without a waiting request the tracking still runs, but no callback is posted and
            // pendingBitmap is not cleared here.
            if (adjustRequested) {
                if (ok) {
                    if (faceAdjustCallback != null) {

                        final FaceAdjustInfo adjustInfo = FaceNative2.bdNatvieGetFaceAdjustInfo(type);
                        if (adjustInfo != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    clearPendingBitmap();
                                    faceAdjustCallback.onFaceAdjust(adjustInfo, 0);
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    clearPendingBitmap();
                                    faceAdjustCallback.onFaceAdjust(new FaceAdjustInfo(), -2);
                                }
                            });
                        }
                    }
                } else {
                    if (faceAdjustCallback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                clearPendingBitmap();
                                faceAdjustCallback.onFaceAdjust(new FaceAdjustInfo(), -2);
                            }
                        });
                    }
                }

                // pendingBitmap is cleared here on the detecting thread as well, so the next frame
                // does not repeat the adjustment. The posted runnables clear it again. Neither
                // clears it while a newer request is pending.
                clearPendingBitmap();
            }
        }

        /**
         * Tracks human faces into the shared faces object on the pending or frame bitmap. When a
         * request waits, it reports 0 with adjust info, -1 with info derived from a default mask,
         * or -2 on failure.
         */
        private void adjastFaceInfoByFaces(final Bitmap bitmap, final Faces faces,
                                           final ARCamera camera, final int type) {
            Bitmap tmpBitmap = bitmap;
            final IFaceAdjustCallback faceAdjustCallback;
            boolean adjustRequested;
            // Same snapshot as in the bitmap path. Example: request A is taken and its flag
            // cleared; if B arrives before A's main-thread callback runs, B sets the flag again,
            // so clearPendingBitmap in A's runnable leaves B's bitmap in place.
            synchronized (this) {
                if (pendingBitmap != null) {
                    tmpBitmap = pendingBitmap;
                }
                faceAdjustCallback = this.faceAdjustCallback;
                adjustRequested = this.adjustRequested;
                this.adjustRequested = false;
            }

            // Tracks with type 2 into the caller's faces, then marks the face source as new so
            // later face info reflects this bitmap.
            FaceNative2.bdTrackBitmapPixel(tmpBitmap, 2, tmpBitmap.getWidth(),
                    tmpBitmap.getHeight(), 0, faces, true);
            FaceNative2.bdFaceNewSource(true);
            if (adjustRequested) {
                // When no face is found, the default mask under the camera's base resource path is
                // overlaid at the centre of the image and default adjust info is taken from the
                // result.
                if (faces.count > 0) {
                    final FaceAdjustInfo adjustInfo = FaceNative2.bdNatvieGetFaceAdjustInfo(type);
                    if (adjustInfo != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ARApi.log("[INFO] : requestFaceAdjustInfo successful");
                                clearPendingBitmap();
                                faceAdjustCallback.onFaceAdjust(adjustInfo, 0);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                clearPendingBitmap();
                                faceAdjustCallback.onFaceAdjust(new FaceAdjustInfo(), -2);
                            }
                        });
                    }
                } else {
                    if (faceAdjustCallback != null) {
                        File defaultMaskFile = new File(camera.getaBaseResPath(), "images/face.png");

                        // need default picture
                        if (!defaultMaskFile.exists()) {
                            // A missing mask file ends with -2 and clears pendingBitmap right
                            // away, skipping the decode below.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    clearPendingBitmap();
                                    faceAdjustCallback.onFaceAdjust(new FaceAdjustInfo(), -2);
                                }
                            });
                            // The early return would skip the clear at the end of this method, so
                            // it is done here as well.
                            clearPendingBitmap();
                            return;
                        }

                        // The mask is centred on the image, and the default adjust info is
                        // computed from the combined bitmap.
                        Bitmap defaultMaskBitmap = BitmapFactory.decodeFile(defaultMaskFile.getAbsolutePath());
                        Bitmap newBitmap = ARUtils.overlayCenter(tmpBitmap, defaultMaskBitmap);
                        // Computed on this thread; the null check happens in the posted runnable,
                        // which reports -2 for null and -1 otherwise.
                        final FaceAdjustInfo adjustInfo = FaceNative2.bdNativeGetDefaultAdjustInfo(newBitmap);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (adjustInfo == null) {
                                    ARApi.log("[WARNING] : requestFaceAdjustInfo BAD");
                                    clearPendingBitmap();
                                    faceAdjustCallback.onFaceAdjust(new FaceAdjustInfo(), -2);
                                } else {
                                    ARApi.log("[INFO] : requestFaceAdjustInfo default");
                                    clearPendingBitmap();
                                    faceAdjustCallback.onFaceAdjust(adjustInfo, -1);
                                }
                            }
                        });

                    }
                }

                // Reached only when a request was taken, whatever the result, so the next frame
                // does not run the same adjustment again.
                clearPendingBitmap();
            }
        }

        /**
         * Always reports normal, whichever type the owner currently holds.
         */
        @Override
        public RenderType getRenderType() {
            return RenderType.RENDER_TYPE_NORMAL;
        }

        @Override
        public void setInputFrame(InputData input, Bitmap inputImage) {
            emotion.getRenderer().setInput(input, inputImage);
        }

        /**
         * Pushes the current face pointer to native code only in normal mode, when not paused and
         * with a nonzero camera id, all under the lock that switchRenderType and the pause calls
         * also take.
         */
        @Override
        public void onRenderFrame() {
            synchronized (RenderType.class) {
                if (renderType == RenderType.RENDER_TYPE_LIVE2D) {
                    ARApi.log("return set result because live2d");
                    return;
                }

                if (faceInfoPaused) {
                    ARApi.log("return set result because render gone");
                    return;
                }

                if (arCameraId != 0) {
                    ARNative.nativeSetFaceInfo(arCameraId, FaceNative2.bdGetFacePtr());
                }
            }
        }

        /**
         * The live face info must already exist, and it is checked before posting; the camera id
         * is checked inside the task, so a finalized camera turns the task into a no-op and
         * callback2 never fires.
         */
        @Override
        public void setLiveImageRaw(final String path, final Bitmap bitmap,
                                    final SetLiveImageCallback callback1, final SetLiveImageCallback callback2) {
            long nativeFaceInfoPtr = FaceNative2.getLiveFaceInfo();

            if (nativeFaceInfoPtr == 0) {
                ARApi.log("you must set FaceAdjustInfo first");
                return;
            }

            emotion.postRenderTask(new Runnable() {
                @Override
                public void run() {
                    if (arCameraId != 0) {
                        ARApi.log("[INFO] : nativeSetLiveImage");
                        FaceMask mask = FaceNative2.getFaceMask();
                        ARNative.nativeSetLiveImage(arCameraId, path, bitmap,
                                FaceNative2.bdGetFacePtr(), FaceNative2.getLiveFaceInfo(),
                                mask.maskHandle, mask.width, mask.height, callback1);
                        // callback2 runs on the main thread after the native call returns, while
                        // callback1 is given to native code.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback2.onLiveImageSetted(path, true);
                            }
                        }, 0);

                    }
                }
            });
        }

        @Override
        public void setLiveImageWithTemplate(final String path, final Bitmap bitmap, final String faceInfo,
                                             final String maskInfo, final SetLiveImageCallback callback1,
                                             final SetLiveImageCallback callback2) {
            // Both template strings must be non-empty; otherwise the call only logs and neither
            // callback is called.
            if (TextUtils.isEmpty(faceInfo) || TextUtils.isEmpty(maskInfo)) {
                ARApi.log("[ERROR] : faceinfo and maskinfo cannot be null");
                return;
            }

            // The camera id is checked when the call is made; if it is zero, nothing is posted and
            // no callback runs.
            if (arCameraId != 0) {
                emotion.postRenderTask(new Runnable() {
                    @Override
                    public void run() {
                        ARApi.log("[INFO] : nativeSetLiveImageWithTemplate");
                        ARNative.nativeSetLiveImageWithTemplate(arCameraId, path,
                                bitmap, faceInfo, maskInfo, callback1);
                        // Unlike setLiveImageRaw, callback2 is called directly on the render-task
                        // thread.
                        callback2.onLiveImageSetted(path, true);
                    }
                });
            }

        }

        /**
         * Stores the request for the face thread to pick up on its next bitmap pass; a second call
         * before then replaces the bitmap, callback and type of the first.
         */
        @Override
        public synchronized void adjustFaceInfo(Bitmap bitmap, IFaceAdjustCallback callback, int type) {
            pendingBitmap = bitmap;
            faceAdjustCallback = callback;
            adjustRequested = true;

            adjustType = type;
        }

        /**
         * Keeps the bitmap while a newer request is waiting, so late clears from an earlier
         * request cannot drop it.
         */
        private synchronized void clearPendingBitmap() {
            if (!adjustRequested) {
                pendingBitmap = null;
            }
        }

        /**
         * Posted as a render task; the camera's native id is read when the task runs, as in
         * setARPackage.
         */
        @Override
        public void setARPackageForLiveImage(final ARCamera camera, final String pathPrefix,
                                             final SetPackageCallback2 callback) {
            if (camera == null) {
                return;
            }

            emotion.postRenderTask(new Runnable() {
                @Override
                public void run() {
                    long nativeID = camera.mNativeClassID;
                    ARApi.log("[INFO] : setARPackageForLiveImage");
                    ARNative.nativeSetPackageForLiveImage(nativeID, pathPrefix, callback);
                }
            });
        }

        /**
         * An empty directory sends an empty path, which clears the fake face info. Otherwise the
         * file name read from config.json is resolved against that directory: a directory /d whose
         * config names f.json gives /d/f.json.
         */
        @Override
        public void setFakeFaceInfoForLiveImage(final ARCamera camera, final String fakeFaceInfoDir) {
            if (camera == null) {
                return;
            }

            emotion.postRenderTask(new Runnable() {
                @Override
                public void run() {
                    long nativeID = camera.mNativeClassID;
                    if (TextUtils.isEmpty(fakeFaceInfoDir)) {
                        ARNative.nativeSetFakeFaceInfo(nativeID, "");
                        ARApi.log("[INFO] : native set fake : path = " + "NULL");
                    } else {
                        File fakeFaceInfo = new File(fakeFaceInfoDir, "config.json");
                        String res = ARUtils.getFaceInfo(fakeFaceInfo.getAbsolutePath());
                        File faceInfoPath = new File(fakeFaceInfoDir, res);
                        ARApi.log("[INFO] : native set fake : path = " + faceInfoPath.getAbsolutePath());
                        ARNative.nativeSetFakeFaceInfo(nativeID, faceInfoPath.getAbsolutePath());
                    }
                }
            });
        }
    }
}
