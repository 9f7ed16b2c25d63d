/*
 * ARCamera connects the Android camera preview to a native AR effects engine and to an
 * AREmotionView that renders and records the result. The camera is opened, reconfigured and
 * released by tasks posted to a dedicated HandlerThread, so those steps run one at a time in
 * posting order. Each preview frame is handed to targetView.processFrame together with an
 * orientation code and the current input bitmap. The native engine object is created through
 * emotion.postRenderTask, and its handle mNativeClassID stays 0 until that task runs. Most effect
 * setters check that handle and silently do nothing while it is 0. Callers are expected to pair
 * onResume with onPause and to call destory last.
 */
package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.baidu.aremotion.ARInterface;
import com.baidu.aremotion.ARNative;
import com.baidu.aremotion.ITriggerCallback;
import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetLiveImageCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.SetPackageCallback2;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.skyhandwriting.ICameraCallback;
import com.baidu.input.aremotion.framework.face.FaceAdjustInfo;
import com.baidu.input.aremotion.framework.face.IFaceAdjustCallback;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.aremotion.framework.network.UEManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ARCamera implements Camera.PreviewCallback, ARInterface {
  public static final int CAMERA_MODE = 0;
  public static final int BITMAP_MODE = 1;
  public static final int LIVE_IMAGE_MODE = 2;

  public interface LogCallback {
    void onCalcFrameRate(int rate);
    void onFrameRate(int rate);
    void onRenderRate(int rate);
    void onDetectRate(int rate);
  }


  /**
   * True between a successful startPreview and the next stop or release. Most reads and writes
   * happen while holding this object's lock.
   */
  private boolean previewing = false;
  protected volatile ARCamera.LogCallback logCallback;

  /**
   * Orientation code chosen in openCamera from the sensor mounting angle and the display rotation.
   * It is passed through unchanged with every frame to processFrame.
   */
  private int frameOrientation  = 0;

  private Camera.Parameters cameraParameters;
  private Camera camera;
  private Camera.Size previewSize;
  private SurfaceTexture previewTexture = null;
  /**
   * Two equally sized preview buffers that take turns, so the camera can fill one while the other
   * is being processed. They are sized for 12 bits per pixel, the default NV21 preview format.
   */
  private byte[] previewBufferA;
  private byte[] previewBufferB;

  /**
   * Handle of the native engine object. It is set only inside the render task posted by
   * createNativeEmotion, and 0 means not created yet.
   */
  public long mNativeClassID = 0;
  public AREmotionView mTargetView = null;

  private ExecutorService executor = Executors.newSingleThreadExecutor();

  public volatile boolean isNeedLog = false;
  public boolean isLogDebug = false;
  private volatile Bitmap inputBitmap = null;
  /**
   * One of CAMERA_MODE, BITMAP_MODE or LIVE_IMAGE_MODE. It is updated by the changeTo*Mode methods
   * and only read through getCurrentMode.
   */
  private int currentMode = 0;
  /**
   * Set to true whenever a new input or live bitmap is installed. The flag is read and cleared by
   * package code through getInputBitmapReady and setInputBitmapReady.
   */
  private boolean inputBitmapReady;
  private ICameraCallback cameraCallback;

  private boolean faceTrackingEnabled = false;

  private int defaultCameraId;
  private int currentCameraId;

  public AREmotionView targetView;
  private Handler handler = null;

  private double lastFrameRate = 0.0D;
  /**
   * Registered with the native engine once it exists, and unregistered in destory by passing null.
   * It forwards trigger events to triggerAction when one has been set.
   */
  private ITriggerCallback triggerCallback = new ITriggerCallback() {
    @Override
    public void onTrigger(int type, String eventData) {
      ARApi.log("on Trigger Action : type = " + type + ", data = " + eventData);
      if (triggerAction != null) {
        triggerAction.onTrigger(type, eventData);
      }
    }
  };
  /**
   * Volatile because it is written by the recording calls and read by onPause and isRecording,
   * which may run on different threads.
   */
  private volatile boolean recording;
  private ITriggerAction triggerAction;
  /**
   * Passed along with every live image request. Whether the request succeeded or not, it switches
   * the source back to camera mode afterwards, which clears inputBitmap.
   */
  private SetLiveImageCallback liveImageCallback = new SetLiveImageCallback() {
    @Override
    public void onLiveImageSetted(String previewId, boolean success) {
      changeToCameraMode();
    }
  };

  /**
   * Stable wrapper handed to the view. It forwards to whatever client callback startRecording
   * stored last, and drops the data when that callback is null.
   */
  private RecordingCallback recordingDataCallback = new RecordingCallback() {
    @Override
    public void onDataReceived(byte[] buffer, int style, int width, int height, boolean isKeyframe) {
      if (recordingCallback != null) {
        recordingCallback.onDataReceived(buffer, style, width, height, isKeyframe);
      }
    }
  };
  private RecordingCallback recordingCallback;
  private AREmotion emotion;
  private String baseResPath;
  private boolean lowPerfDevice;

  private QuaternionSensor quaternionSensor;
  private UEManager ueManager;

  /**
   * Starts the camera thread, selects the front camera, or the nearest valid id, as the default,
   * and loads the face model either from assets or from resPath/face_dector_model. It then asks
   * the render thread to create the native engine. The camera is not opened here; onResume does
   * that.
   */
  public ARCamera(Context context, String resPath, AREmotionView targetView
                  , boolean deviceHPMode, boolean faceTrackingEnabled) {
    // cameraThread is a field initializer, so it already exists here even though it is declared
    // further down.
    cameraThread.start();
    cameraThreadHandler = new Handler(cameraThread.getLooper());
    mContext = context;
    // mNativeClassID is still 0 at construction, so this block runs.
    if(mNativeClassID == 0){
      initDefaultCameraId();
      currentCameraId = defaultCameraId;

      String modelPath = resPath + "/face_dector_model";
      //创建算法对象
      this.lowPerfDevice = deviceHPMode;
      this.faceTrackingEnabled = faceTrackingEnabled;

      if(ARApi.isLoadModelFromAssets()) {
            FaceNative2.bdFaceModelCreate(context.getAssets(), "ARBase/face_dector_model",
                                          mContext, ARApi.getCertPath(), ARApi.isUE());
      }else {
        FaceNative2.bdFaceModelCreate(modelPath, mContext, ARApi.getCertPath(), ARApi.isUE());
      }

      if(ARApi.isUE()) {
        ueManager = new UEManager(mContext);
      }
      //Render view
      this.targetView = targetView;

      this.emotion = targetView.getEmotionContext();
      this.baseResPath = resPath;
      createNativeEmotion();

      this.quaternionSensor = new QuaternionSensor(context);
    }
  }

  private void initDefaultCameraId() {
    // clampCameraId maps the front-facing constant onto an id that exists. For example, on a
    // device with a single camera, id 1 becomes 0.
    defaultCameraId = clampCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  /**
   * Registers this camera with the emotion context on every call. The native object is only
   * created if no handle exists yet, so repeated calls, such as those from switchRenderType, reuse
   * the existing engine.
   */
  private void createNativeEmotion() {
    emotion.setCamera(this);
    if(mNativeClassID == 0) {
      emotion.postRenderTask(new Runnable() {
        @Override
        public void run() {
          ARApi.log("nativeAREmotionNew : " + baseResPath);
          // The handle is assigned before bindTargetView and registerTriggerCallback run, because
          // both of them return early while it is 0.
          mNativeClassID = ARNative.nativeAREmotionNew(mContext, ARApi.getCertPath(), baseResPath, ARApi.isPureBackground());
          bindTargetView(targetView);
          registerTriggerCallback(triggerCallback);
        }
      });
    }
  }

  /**
   * Links the native engine to the view's native object and turns debug drawing off. It does
   * nothing until the engine handle exists.
   */
  private void bindTargetView(AREmotionView targetView) {
    if(this.mNativeClassID == 0) return;

    this.mTargetView = targetView;
    mTargetView.setARCameraId(this.mNativeClassID);
    ARNative.nativeSetDebugMode(this.mNativeClassID, false);
    ARApi.log("nativeSourceSetDisplay");
    ARNative.nativeSourceSetDisplay(this.mNativeClassID, mTargetView.getNativeClassID(),
            -1, false);
  }

  public void setDebugMode(final boolean debugMode) {
    if(mNativeClassID == 0) return;
    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        ARNative.nativeSetDebugMode(mNativeClassID, debugMode);
      }
    });
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera previewCamera) {
    if (data == null || previewSize == null) return;
    if (previewBufferA != null) {
      if (previewBufferA == data) {
        previewCamera.addCallbackBuffer(previewBufferA);
      }
      if (previewBufferB == data) {
        previewCamera.addCallbackBuffer(previewBufferB);
      }
    }

    if (ARApi.isLogMode()) reportFrameRate();
    // inputBitmap is passed along with every frame. In camera mode it is null; after
    // setInputBitmap or setLiveBitmap it holds the image to use.
    targetView.processFrame(data, this.previewSize.width,
            this.previewSize.height, 5, this.frameOrientation, this, inputBitmap);
  }

  private long lastFrameNanos = 0;
  private double smoothedFrameInterval = 0.0;

  /**
   * Reports a smoothed preview frame rate to logCallback. Gaps of 1000 ms or more are ignored, and
   * the first valid interval seeds the average.
   */
  private void reportFrameRate() {

    long nowNs = System.nanoTime();
    double delta = (nowNs - lastFrameNanos) / 1000000L;
    lastFrameNanos = nowNs;
    if (delta < 1000) {
      // Basic smoothed timing of the frame interval
      if (smoothedFrameInterval == 0.0) {
        smoothedFrameInterval = delta;
      }
      // This is an exponential average weighted 32 to 1 toward history. For example, an average of
      // 33 ms and a new gap of 66 ms give (1056 + 66) / 33 = 34 ms, which is about 29 fps.
      smoothedFrameInterval = (smoothedFrameInterval * 32 + delta) / 33;
      double frameRate = 1000.0 / smoothedFrameInterval;
      // The reported value is capped at 33 fps, so short gaps cannot push the rate above that.
      if(frameRate > 33.0) {
        frameRate = 33.0;
      }

      if(logCallback != null) {
        logCallback.onFrameRate((int) (frameRate));
      }
    }
  }

  public void proceed(final boolean proceed) {

    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        if(mNativeClassID != 0) {
          ARNative.nativeSourceProceed(mNativeClassID, proceed);
        }
      }
    });
  }

  /**
   * Opens the current camera on the camera thread only if none is open, then resumes face info on
   * the view. If cancelCamera has already cleared the handler, the camera is not reopened.
   */
  public void onResume() {
    if(cameraThreadHandler != null) {
      cameraThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          if(ARCamera.this.camera == null) {
            openCamera(currentCameraId);
            resumeFaceTracking();
          }
        }
      });
    }
    if(ueManager != null){
      ueManager.requestSwitch();
    }
  }

  /**
   * An active recording is cancelled and face info is stopped before the camera is released. The
   * release itself is queued behind any camera task still pending.
   */
  public void onPause() {
    if(recording) {
      stopSetFaceInfo();
      cancelRecording();
    }
    if (cameraThreadHandler != null) {
      cameraThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          releaseCamera();
        }
      });
    }
  }

  private void stopSetFaceInfo() {
    targetView.stopSetFaceInfo();
  }

  private void resumeFaceTracking() {
    targetView.resumeFaceInfo();
  }

  public void switchCamera() {
    // Cycles through camera ids. With two cameras, 0 goes to 1 and 1 goes back to 0. The result is
    // then clamped and the camera is reopened on the camera thread.
    currentCameraId = ((currentCameraId + 1) % Camera.getNumberOfCameras());
    currentCameraId = clampCameraId(currentCameraId);
    reopenCamera(currentCameraId);
  }

  private void reopenCamera(final int cameraId) {
    synchronized (this) {
      if(cameraThreadHandler == null) return;

      // Release and reopen run in one task, so no other queued camera task can run between them.
      cameraThreadHandler.post(new Runnable() {
        @Override
        public void run() {
            releaseCamera();
            openCamera(cameraId);
        }
      });
    }
  }

  public boolean pausePreview() {
    boolean rtn = false;

    synchronized (this) {
      if (camera != null && previewing) {
        camera.stopPreview();
        previewing = false;
        rtn = true;
      }
    }

    return rtn;
  }

  /**
   * Restarts the preview whenever a camera is open, whether or not it was already previewing. It
   * returns false only when no camera is open.
   */
  public boolean resumePreview() {
    boolean rtn = true;

    synchronized (this) {
      if (camera != null) {
        camera.startPreview();
        previewing = true;
      } else {
        rtn = false;
      }
    }

    return rtn;
  }

  public void setDefaultCamera() {
    // This only changes the id used by the next open. It does not reopen a camera that is already
    // open.
    currentCameraId = clampCameraId(defaultCameraId);
  }

  public boolean isDefaultCamera() {
    return currentCameraId == defaultCameraId;
  }

  /**
   * Clamps an id into the range 0 to count minus 1. For example, an id of 3 with 2 cameras becomes
   * 1, and -1 becomes 0.
   */
  private int clampCameraId(int cameraId) {
    if(cameraId > Camera.getNumberOfCameras() - 1) {
      cameraId = Camera.getNumberOfCameras()-1;
    }else if(cameraId < 0){
      cameraId = 0;
    }
    return cameraId;
  }

  /**
   * Runs on the camera thread. It opens the camera and sets continuous video focus when supported.
   * It then picks a preview size, allocates the two frame buffers, and derives frameOrientation
   * from the sensor angle and the display rotation. Finally it starts previewing into an offscreen
   * texture. Errors are reported through cameraCallback.
   */
  private boolean openCamera(int cameraId) {
    boolean rtn = false;
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int rotation;

    synchronized (this) {
      if(cameraThreadHandler == null) return rtn;
      try {
        camera = Camera.open(cameraId);

        if (camera == null) {
          if (this.cameraCallback != null) {
            this.cameraCallback.onError(new NullPointerException());
          }

          return rtn;
        }
        cameraParameters = camera.getParameters();

        // Continuous video focus is applied only if the camera lists it, so cameras that lack it
        // keep their default focus mode.
        if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
          cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        choosePreviewSize();

        // For example, a 1280x720 preview gives 1280 * 720 * 3 / 2 = 1,382,400 bytes per buffer.
        previewBufferA = new byte[previewSize.height * previewSize.width * 3 / 2];
        previewBufferB = new byte[previewSize.height * previewSize.width * 3 / 2];

        camera.setParameters(cameraParameters);

        rotation = ((WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        Camera.getCameraInfo(currentCameraId, cameraInfo);
      } catch (Throwable t) {
        if (this.cameraCallback != null) {
          this.cameraCallback.onError(t);
        }

        if (this.camera != null) {
          this.camera.release();
        }
        this.camera = null;
        return rtn;
      }
    }

    int degree = 0;

    // Converts the display rotation constant into degrees. A value outside the four cases leaves
    // the angle at 0.
    switch (rotation) {
      case Surface.ROTATION_0:
        degree = 0;
        break;
      case Surface.ROTATION_90:
        degree = 90;
        break;
      case Surface.ROTATION_180:
        degree = 180;
        break;
      case Surface.ROTATION_270:
        degree = 270;
        break;
    }

    frameOrientation = 0;

    // For a front camera the sensor angle and display angle are added. For example, a sensor at
    // 270 with the display at 0 gives 270, which selects code 6.
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      switch ((cameraInfo.orientation + degree) % 360) {
        case 0:
          frameOrientation = 4;
          break;
        case 90:
          frameOrientation = 5;
          break;
        case 180:
          frameOrientation = 3;
          break;
        case 270:
          frameOrientation = 6;
          break;
      }

    } else {  // back-facing
      // For a back camera the display angle is subtracted, with 360 added so the result is never
      // negative. For example, a sensor at 90 with the display at 90 gives 0. Because 0 has no
      // case here, it keeps the code 0 set above.
      switch ((cameraInfo.orientation - degree + 360) % 360) {
        case 90:
          frameOrientation = 2;
          break;
        case 180:
          frameOrientation = 7;
          break;
        case 270:
          frameOrientation = 1;
          break;
      }
    }

    // Preview goes into an offscreen SurfaceTexture; frames are delivered through the preview callback
    if (!previewing && camera != null) {
      synchronized (this) {
        previewTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        try {
          if (camera == null) {
            previewing = false;
            return rtn;
          }
          camera.setPreviewTexture(previewTexture);

          // When buffers exist, buffered callbacks are used and both buffers are queued so that
          // two frames can be in flight. Otherwise it falls back to the plain per-frame callback.
          if (previewBufferA != null) {
            camera.setPreviewCallbackWithBuffer(this);
            camera.addCallbackBuffer(previewBufferA);
            camera.addCallbackBuffer(previewBufferB);
          } else {
            camera.setPreviewCallback(this);
          }

          ARApi.log("camera open");
          camera.startPreview();
          previewing = true;


        } catch (Throwable throwable) {
          previewing = false;

          if (this.cameraCallback != null) {
            this.cameraCallback.onError(throwable);
          }
        }
      }
    }

    // This is also reached when starting the preview failed. That failure is reported only through
    // cameraCallback.
    rtn = true;
    return rtn;
  }

  /**
   * Takes the first size in the camera's list that matches. It prefers an exact 1280x960, or
   * 1280x720 when not in 4:3 mode, or else a width between 700 and 1000 in the matching aspect
   * band. If nothing matches, previewSize keeps its previous value.
   */
  private void choosePreviewSize() {
    List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();

    if (supportsPreferredSizes()) {
      for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
        float aspect = (float) supportedPreviewSize.width / (float) supportedPreviewSize.height;

        if (ARApi.isCamera43()) {
          if (supportedPreviewSize.width == 1280 && supportedPreviewSize.height == 960) {
            previewSize = supportedPreviewSize;
            cameraParameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
            break;
          } else if (supportedPreviewSize.width < 1000 && supportedPreviewSize.width > 700 && aspect < 1.4 && aspect > 1.3) {
            previewSize = supportedPreviewSize;
            cameraParameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
            break;
          }
        } else {
          // if supported, use 1280x720
          if (supportedPreviewSize.width == 1280 && supportedPreviewSize.height == 720) {
            previewSize = supportedPreviewSize;
            cameraParameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
            break;
            // otherwise accept a roughly 16:9 size between 700 and 1000 wide
          } else if (supportedPreviewSize.width < 1000 && supportedPreviewSize.width > 700 && aspect < 1.8 && aspect > 1.7) {
            previewSize = supportedPreviewSize;
            cameraParameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
            break;
          }
        }
      }
    } else {
      for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
        float aspect = (float) supportedPreviewSize.width / (float) supportedPreviewSize.height;

        if (supportedPreviewSize.width < 1000 && supportedPreviewSize.width > 700 && aspect < 1.8 && aspect > 1.7) {
          previewSize = supportedPreviewSize;
          cameraParameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
          break;
        }
      }
    }
  }

  /**
   * The preview callback is cleared before release so that no further frames reach onPreviewFrame.
   * cameraCallback is also dropped, so a caller must set it again for later opens.
   */
  private void releaseCamera() {
    synchronized (this) {
      SurfaceTexture oldTexture = previewTexture;
      previewTexture = null;

      if (camera != null) {
        ARApi.log("releaseCamera");
        camera.setPreviewCallback(null);
        camera.release();
        previewing = false;
        camera = null;
        cameraCallback = null;
      }
      if (oldTexture != null) {
        oldTexture.release();
      }
    }
  }

  /**
   * Clears every pending camera task and nulls the handler. After this, onResume, reopenCamera and
   * openCamera return without doing anything. Any exception from the release is ignored.
   */
  public void cancelCamera() {
    synchronized (this) {
      if(cameraThreadHandler != null) {
        cameraThreadHandler.removeCallbacksAndMessages(null);
        cameraThreadHandler = null;
      }

      if (camera != null) {
        ARApi.log("releaseCamera by cancel");
        camera.setPreviewCallback(null);
        previewing = false;
        cameraCallback = null;

        try {
          camera.release();
          camera = null;
        }catch (Exception e){
        }

      }
    }
  }

  private boolean supportsPreferredSizes() {
    return true;
  }

  /**
   * Switches how the view renders. When called off the main thread it posts the work to the view
   * and blocks on a latch until that work is done. If the wait is interrupted, it returns without
   * waiting further. When called on the main thread, it does the same steps inline.
   */
  public void switchRenderType(final RenderType renderType) {
    if(targetView.getCurrentRenderType() == renderType) return;

    if(Looper.myLooper() != Looper.getMainLooper()) {
      final CountDownLatch latch = new CountDownLatch(1);
      targetView.post(new Runnable() {
        @Override
        public void run() {
          if (renderType == RenderType.RENDER_TYPE_NORMAL) {
            createNativeEmotion();
          } else if (renderType == RenderType.RENDER_TYPE_LIVE2D) {
            changeToCameraMode();
          }
          targetView.switchRenderType(renderType, ARCamera.this);
          latch.countDown();
        }
      });
      try {
        latch.await();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return;
    }
    if (renderType == RenderType.RENDER_TYPE_NORMAL) {
      createNativeEmotion();
    }else if(renderType == RenderType.RENDER_TYPE_LIVE2D){
      changeToCameraMode();
    }
    targetView.switchRenderType(renderType, this);

  }

  private long lastCalNanos = 0;
  private double smoothedCalInterval = 0.0;

  /**
   * Uses the same smoothing as reportFrameRate without the 33 fps cap, and reports the result
   * through onCalcFrameRate.
   */
  public void calFPS(){
    long nowNs = System.nanoTime();
    double delta = (nowNs - lastCalNanos) / 1000000L;
    lastCalNanos = nowNs;
    if (delta < 1000) {
      // Basic smoothed timing of the frame interval
      if (smoothedCalInterval == 0.0) {
        smoothedCalInterval = delta;
      }
      smoothedCalInterval = (smoothedCalInterval * 32 + delta) / 33;
      double frameRate = 1000.0 / smoothedCalInterval;

      if(logCallback != null){
        logCallback.onCalcFrameRate((int)frameRate);
      }
    }
  }

  /**
   * Tear-down. It unregisters the native trigger callback and stops the executor, the view state,
   * the UE manager and the camera, then quits the camera thread and the sensor. cancelCamera runs
   * before releaseCamera and drops pending camera tasks first, so no queued open can run after the
   * release.
   */
  public void destory() {
    if(ARApi.isUE()) {
      UEManager.saveFaceImages(FaceNative2.getBufferCopy());
    }

    registerTriggerCallback(null);

    executor.shutdownNow();

    if(targetView != null) {
      targetView.resetCameraState(this);
    }

    if(logCallback != null){
      logCallback = null;
    }

    if(ueManager != null) {
      ueManager.destroy();
    }

    if (cameraThreadHandler != null) {
      cameraThreadHandler.removeCallbacksAndMessages(null);
    }
    cancelCamera();
    releaseCamera();
    cameraThread.quit();

    if(quaternionSensor != null) {
      quaternionSensor.destroy();
    }
  }

  private final HandlerThread cameraThread = new HandlerThread("camera");

  @Override
  public void clearAREmotion() {
    if(mNativeClassID == 0) return;
    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        ARApi.log("nativeSetEmotionPath : clear");
        ARNative.nativeSetFakeFaceInfo(mNativeClassID, "");
        ARNative.nativeSetEmotionPath(null, mNativeClassID, null);
      }
    });
  }

  private Handler cameraThreadHandler;
  private Context mContext;

  @Override
  public void setARPackagePath(String packagePath, SetPackageCallback callback) {
    targetView.setEmotionPath(this, packagePath, callback);
  }

  @Override
  public void setLiveImageRaw(Bitmap bitmap, int type, SetLiveImageCallback callback) {
    if(mNativeClassID == 0) return;

    String subFolder = "liveimage";

    switch (type){
      case 0:
      case 1:
        subFolder = "liveimage";
        break;
      case 2:
        subFolder = "liveimage_child";
        break;
      case 3:
      case 4:
        subFolder = "liveimage_catdog";
        break;
    }
    File file = new File(baseResPath, subFolder);
    String targetFolder = file.getAbsolutePath();
    targetView.setLiveImageRaw(targetFolder, bitmap, callback, liveImageCallback);
  }

  @Override
  @Deprecated
  public void setLiveImageWithTemplate(String zipPath, SetLiveImageCallback callback) {

    if(mNativeClassID == 0) return;
    // image, mask, plist and type entries of the template package
    String[] paths = ARUtils.getPackageFiles(zipPath);

    if(paths == null
            || TextUtils.isEmpty(paths[0])
            || TextUtils.isEmpty(paths[1])
            || TextUtils.isEmpty(paths[2])
            || TextUtils.isEmpty(paths[3])) {
      ARApi.log("[ERROR] : LIVE IMAGE TEMPLATE NOT EXSIT");
      callback.onLiveImageSetted(null, false);
      return;
    }

    Bitmap bitmap = BitmapFactory.decodeFile(paths[0]);

    String subFolder = "liveimage";
    int _type;
    // The type name decides the resource folder. Adult maps to liveimage, child to
    // liveimage_child, and cat or dog to liveimage_catdog. An unknown name keeps liveimage.
    switch(paths[3]){
      case "adult":
        _type = 0;
        break;
      case "child":
        _type = 1;
        break;
      case "cat":
        _type = 2;
        break;
      case "dog":
        _type = 3;
        break;
      default:
        _type = -1;
        break;
    }

    switch (_type){
      case 0:
        subFolder = "liveimage";
        break;
      case 1:
        subFolder = "liveimage_child";
        break;
      case 2:
      case 3:
        subFolder = "liveimage_catdog";
        break;
    }

    File file = new File(baseResPath, subFolder);
    String targetFolder = file.getAbsolutePath();

    targetView.setLiveImageWithTemplate(targetFolder, bitmap, paths[1],
            paths[2], callback, liveImageCallback);
  }

  /**
   * Same as the package variant, but takes the template pieces directly. The type string uses the
   * same name-to-folder mapping.
   */
  public void setLiveImageWithTemplate(String imagePath, String maskPath, String plistPath, String type, SetLiveImageCallback callback) {
    if(mNativeClassID == 0)return;

    if(TextUtils.isEmpty(imagePath)
            || TextUtils.isEmpty(maskPath)
            || TextUtils.isEmpty(plistPath)) {
      ARApi.log("[ERROR] : LIVE IMAGE TEMPLATE NOT EXSIT");
      callback.onLiveImageSetted(null, false);
      return;
    }

    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

    String subFolder = "liveimage";
    int _type;
    switch(type){
      case "adult":
        _type = 0;
        break;
      case "child":
        _type = 1;
        break;
      case "cat":
        _type = 2;
        break;
      case "dog":
        _type = 3;
        break;
      default:
        _type = -1;
        break;
    }

    switch (_type){
      case 0:
        subFolder = "liveimage";
        break;
      case 1:
        subFolder = "liveimage_child";
        break;
      case 2:
      case 3:
        subFolder = "liveimage_catdog";
        break;
    }

    File file = new File(baseResPath, subFolder);
    String targetFolder = file.getAbsolutePath();

    targetView.setLiveImageWithTemplate(targetFolder, bitmap, maskPath,
            plistPath, callback, liveImageCallback);
  }

  @Override
  public void setARPackageForLiveImage(String packagePath, SetPackageCallback2 callback) {
    targetView.setARPackageForLiveImage(this, packagePath, callback);
  }

  @Override
  public void setSmoothingFactor(final float factor) {
    // Factors outside 0 to 1, including both ends as valid, are ignored without notice. The same
    // holds for the whitening and morphing setters below.
    if(factor < 0 || factor > 1 || mNativeClassID == 0)return;
    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        ARNative.nativeSetSmoothing(factor, mNativeClassID);
      }
    });
  }

  @Override
  public void setWhiteningFactor(final float factor) {
    if(factor < 0 || factor > 1 || mNativeClassID == 0)return;
    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        ARNative.nativeSetWhitening(factor, mNativeClassID);
      }
    });
  }

  @Override
  public void setMorphingFactor(final float factor) {
    if(factor < 0 || factor > 1 || mNativeClassID == 0)return;
    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        ARNative.nativeSetMorphing(factor, mNativeClassID);
      }
    });
  }

  @Override
  public float getSmoothingFactor() {
    // Returns 0 before the native engine exists, and otherwise whatever the engine reports. The
    // same holds for the two getters below.
    return mNativeClassID != 0 ? ARNative.nativeGetSmoothing(mNativeClassID) : 0;
  }

  @Override
  public float getWhiteningFactor() {
    return mNativeClassID != 0 ? ARNative.nativeGetWhitening(mNativeClassID) : 0;
  }

  @Override
  public float getMorphingFactor() {
    return mNativeClassID != 0 ? ARNative.nativeGetMorphing(mNativeClassID) : 0;
  }

  @Override
  public void setExposureCompensation(final float ev) {
    if(ev < 0 || ev > 1) return;
    // Maps the input range 0 to 1 onto -0.2 to 0.2. For example, 0.75 becomes (0.75 - 0.5) * 0.4 =
    // 0.1, and 0.5 becomes 0.
    final float _ev = (ev - 0.5f) * 0.4f;
    if(mNativeClassID == 0) return;
    emotion.postRenderTask(new Runnable() {
      @Override
      public void run() {
        ARNative.nativeSetExposure(_ev, mNativeClassID);
      }
    });
  }

  public static boolean isPackageCompatable(String zipPath) {
    return ARNative.nativeIsPackageCompatable(zipPath);
  }

  /**
   * Stores the client data callback before starting, because the recordingDataCallback wrapper
   * reads it for every chunk. Nothing starts, and recording stays false, when there is no view.
   */
  @Override
  public void startRecording(StartRecordCallback startRecordCallback,
                             RecordingCallback recordingCallback, StopRecordCallback stopCallback,
                             int audioMode,int lengthLimit, int numberLimit,boolean useVideoAudio) {
    this.recordingCallback = recordingCallback;
    if(targetView != null) {
      recording = true;
      ARApi.log("startRecording");
      targetView.startRecording(this, startRecordCallback,
              recordingDataCallback, stopCallback, audioMode, lengthLimit, numberLimit,useVideoAudio);
    }
  }

  @Override
  public void stopRecording() {
    if(targetView != null) {
      recording = false;
      ARApi.log("stopRecording");
      targetView.stopRecording(this);
    }
  }

  @Override
  public void cancelRecording() {
    ARApi.log("cancel recording");
    if(targetView != null) {
      recording = false;
      targetView.cancelRecording(this);
    }
  }

  @Override
  public void changeToCameraMode() {
    inputBitmap = null;
    FaceNative2.bdFaceNewSource(true);
    currentMode = CAMERA_MODE;
  }

  @Override
  public void changeToBitmapMode() {
    FaceNative2.bdFaceNewSource(true);
    currentMode = BITMAP_MODE;
  }

  @Override
  public void changeToLiveImageMode() {
    FaceNative2.bdFaceNewSource(true);
    currentMode = LIVE_IMAGE_MODE;
  }

  @Override
  public void setInputBitmap(Bitmap image) {
    if(image == null || image.isRecycled()){
      if(image == null) {
        inputBitmap = null;
      }

      return;
    }

    // The width is rounded down to a multiple of 4, and the height is set to about 16/9 of it,
    // also rounded down to a multiple of 4. For example, 721 wide gives 720x1280.
    int width = image.getWidth();
    if (width % 4 != 0) {
      width = width - width % 4;
    }

    if (width < 0) {
      return;
    }
    int height = (int) (width * 1.77777777778f);

    if (height % 4 != 0) {
      height = height - height % 4;
    }

    if (height < 0) {
      return;
    }

    Bitmap destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(destImage);
    canvas.drawColor(Color.WHITE);
    // The shift applies to the difference, so the image is centred vertically at x 0. An image
    // taller than the canvas is cropped equally at the top and bottom.
    canvas.drawBitmap(image, 0, destImage.getHeight() - image.getHeight() >> 1, null);

    //设置贴图的输入图像, inputBitmap与inputBitmapReady不可换顺序
    inputBitmap = destImage;
    inputBitmapReady = true;
    FaceNative2.bdFaceNewSource(true);
  }

  /**
   * Unlike setInputBitmap, the bitmap is used as is, without padding or resizing.
   */
  private void setLiveBitmap(Bitmap image){
    if(image == null || image.isRecycled()){ return;}
    inputBitmap = image;
    inputBitmapReady = true;
    FaceNative2.bdFaceNewSource(true);
  }

  /**
   * Called while the handle may still be 0. In that case the callback is not registered and the
   * call is skipped.
   */
  private void registerTriggerCallback(final ITriggerCallback callback) {
    if(mNativeClassID == 0) return;
    ARNative.setTriggerCallback(mNativeClassID, callback);
  }

  public void addFaceDetectorCallbackList(final IFaceDetectorCallback callback){
    targetView.addFaceDetectorCallbackList(callback);
  }

  /**
   * Synchronized because openCamera reads this field on the camera thread while holding the same
   * lock.
   */
  public void setCameraCallback(ICameraCallback callback) {
    synchronized (this) {
      this.cameraCallback = callback;
    }
  }

  /**
   * Clears the callback only if it is the same instance that is currently set, and returns whether
   * it did.
   */
  public boolean removeCameraCallback(ICameraCallback cameraCallback) {
    boolean rtn = false;
    synchronized (this) {
      if (this.cameraCallback == cameraCallback) {
        this.cameraCallback = null;
        rtn = true;
      }
    }
    return rtn;
  }

  public boolean removeFaceDetectorCallback(IFaceDetectorCallback callback) {
    return targetView != null && targetView.removeFaceDetectorCallbackList(callback);
  }

  public static String getSDKVersionName() {
    return "3.1.0.27";
  }

  /**
   * Builds three lines: the native version, the framework version tagged as release, and the face
   * library version. Any throwable during the build yields an empty string.
   */
  public static String getDetailVersionName() {
    String detailVersion = "";
    try {
      StringBuilder sBuilder = new StringBuilder();
      sBuilder.append(getNativeVersionInfo());
      sBuilder.append("ARFR:").append(getSDKVersionName()).append("|").append("release").append("\n");
      sBuilder.append("ARFA:").append(FaceNative2.getVersion());
      detailVersion = sBuilder.toString();
    } catch (Throwable t) {
    }
    return detailVersion;
  }

  private static String getNativeVersionInfo() {
    return "ARR:" + ARNative.nativeGetVersion() + "\n";
  }

  public int getCurrentMode() {
    return currentMode;
  }

  public void setLogCallback(LogCallback callback) {
    logCallback = callback;
  }

  public float getRenderAvgCostTime() {
    return targetView != null ? targetView.getRenderAvgCostTime() : .0f;
  }

  public float getFaceDetectAvgCostTime() {
    return targetView != null ? targetView.getFaceDetectAvgCostTime() : .0f;
  }

  boolean getInputBitmapReady(){
    return this.inputBitmapReady;
  }

  void setInputBitmapReady(boolean ready) {
    this.inputBitmapReady = ready;
  }

  boolean getFaceTrackingEnabled(){
    return this.faceTrackingEnabled;
  }

  public boolean isLowPerfDevice() {
    return this.lowPerfDevice;
  }

  public boolean isNeedLog(){
    return this.isNeedLog;
  }

  public boolean isRecording() {
    return recording;
  }

  public void setViewShownCallback(IARView viewCallback) {
    if(targetView != null) {
      targetView.setViewCallback(viewCallback);
    }
  }

  public void setTriggerAction(ITriggerAction triggerAction) {
    this.triggerAction = triggerAction;
  }

  public void requestFaceAdjustInfo(Bitmap bitmap, IFaceAdjustCallback callback) {
    requestFaceAdjustInfo(bitmap, callback, 0);
  }

  /**
   * Rejects a null bitmap or one whose shorter side is under 100 or whose longer side is over
   * 3000, reporting code -2. For example, 80x200 is rejected and 1080x1920 is accepted. When
   * accepted, it switches to live image mode, hands the request to the view, and then installs the
   * bitmap as the live input.
   */
  public void requestFaceAdjustInfo(Bitmap bitmap, IFaceAdjustCallback callback, int outputType) {
    if(bitmap == null) {
      callback.onFaceAdjust(new FaceAdjustInfo(), -2);
    }else {
      int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
      int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
      if(minSize < 100 || maxSize > 3000) {
        callback.onFaceAdjust(new FaceAdjustInfo(), -2);
      }else {
        changeToLiveImageMode();
        targetView.requestFaceAdjustInfo(bitmap, callback, outputType);
        setLiveBitmap(bitmap);
      }
    }
  }

  public void setFaceAdjustInfo(FaceAdjustInfo adjustInfo) {
    FaceNative2.bdNativeSetFaceAdjustInfo(adjustInfo);
  }

  public String getaBaseResPath() {
    return this.baseResPath;
  }

  public void setFakeFaceInfoForLiveImage(String fakeInfo) {
    targetView.setFakeFaceInfoForLiveImage(this, fakeInfo);
  }

  public String getSegmentPerfInfo() {
    return FaceNative2.bdGetSegmentPerfInfo();
  }

  public QuaternionSensor getQuaternionSensor() {
    return quaternionSensor;
  }

  public boolean needRotationSensor() {
    // Returns false before the native engine exists.
    return mNativeClassID != 0 ? ARNative.nativeNeedRotationSensor(mNativeClassID) : false;
  }
}
