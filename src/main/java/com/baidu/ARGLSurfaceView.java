/*
 * Hosts the Live2D renderer in an Android GL surface and maps the ISurfaceView calls onto a
 * DrawHost engine. The constructor builds the engine and installs its RecordingRenderer. After
 * that, recording settings, camera updates and teardown are handed to the GL thread instead of
 * being touched on the caller's thread. Face detection is delegated to the engine, and a size
 * change schedules the view callback's startAR on the main thread.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.baidu.aremotion.RecordingCallback;
import com.baidu.aremotion.SetLiveImageCallback;
import com.baidu.aremotion.SetPackageCallback;
import com.baidu.aremotion.SetPackageCallback2;
import com.baidu.aremotion.StartRecordCallback;
import com.baidu.aremotion.StopRecordCallback;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.FaceThread;
import com.baidu.input.aremotion.framework.IARView;
import com.baidu.input.aremotion.framework.ISurfaceView;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceAdjustCallback;
import com.baidu.input.aremotion.framework.face.InputData;

public class ARGLSurfaceView extends GLSurfaceView implements ISurfaceView {
    private Context context;
    private IARView viewCallback;
    DrawHost engine;

    public ARGLSurfaceView(Context context){
        super(context);
        // setZOrderOnTop only takes effect before the surface's window is attached, so it is
        // decided here in the constructor.
        if(ARApi.isOnTop()){
            setZOrderOnTop(true); 
        }
        this.context = context;
        initRenderer();
    }

    /**
     * GLSurfaceView accepts one setRenderer call per view, and that call starts the GL thread, so
     * from then on renderer state belongs to that thread.
     */
    public  void initRenderer(){
        Live2DUtils.init(context);

        engine = new DrawHost();
        engine.init(context);
        setRenderer(engine.getRenderer());

        AssetStreams.init(context.getApplicationContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a callback already set through setViewCallback gets startAR from this path; it is
        // posted to the main looper and runs 150 ms later.
        if (viewCallback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewCallback.startAR();
                }
            }, 150);
        }
    }
    @Override
    public void setInputFrame(InputData inputData, Bitmap bmp) {

    }

    @Override
    public Faces detectFaces(byte[] nv21, int imgWidth, int imgHeight, int rotate,
                             int flipH, ARCamera arCamera, Bitmap bmp,
                             FaceThread faceThread, Faces mFaceData) {
        // arCamera must be non-null because its low-performance flag is read here; bmp and
        // mFaceData are not passed to the engine.
        return  engine.detectFaces(nv21, imgWidth, imgHeight, rotate, flipH,arCamera.isLowPerfDevice(),faceThread);
    }

    @Override
    public void adjustFaceInfo(Bitmap bmp, IFaceAdjustCallback callback, int arType) {
    }

    @Override
    public void onRenderFrame() {
        // Runs the engine's frame directly on the calling thread, unlike the queued methods below.
        engine.renderFrame();
    }
    public void queueOnRender(Runnable runnable) {
        engine.runOnRenderer(runnable);
    }
    @Override
    public void startRecording(final ARCamera camera, final StartRecordCallback startCallback, final RecordingCallback recordingCallback,
                               final StopRecordCallback stopCallback, final int maxFps, final int width, final int height, final boolean ignoreDetection) {

        // All settings go into one render-thread task. setRecording(true) comes last because it
        // fires the start callback and pushes recordWidth and recordHeight to the frame recorder.
        queueOnRender(new Runnable() {
            @Override
            public void run() {
                engine.getRenderer().setRecordHeight(height);
                engine.getRenderer().setRecordWidth(width);
                engine.getRenderer().setMaxFps(maxFps);
                engine.getRenderer().setRecordingCallback(recordingCallback);
                engine.getRenderer().setStartCallback(startCallback);
                engine.getRenderer().setStopCallback(stopCallback);
                engine.getRenderer().setRecording(true);
            }
        });
    }

    @Override
    public void attachCamera(ARCamera arCamera) {
        // Turns recording off on the render thread; setRecording(false) also reports onStop(true)
        // to any stop callback set earlier.
        queueOnRender(new Runnable() {
            @Override
            public void run() {
                engine.getRenderer().setRecording(false);
            }
        });
    }

    @Override
    public void detachCamera(ARCamera arCamera) {

    }

    @Override
    public void setARPackage(final ARCamera arCamera, final String dirName, final SetPackageCallback setPackageCallback) {
        // A null dirName is dropped with no callback. Otherwise the callback is stored before
        // setPackage, so it is in place for whatever the load reports.
        if(dirName!=null){
            engine.setPackageCallback(setPackageCallback);
            engine.setPackage(dirName);
        }
    }

    @Override
    public void setARPackageForLiveImage(final ARCamera arCamera, final String arPath, final SetPackageCallback2 libPathCallback) {

    }

    @Override
    public void setFakeFaceInfoForLiveImage(ARCamera arCamera, String faceInfo) {

    }

    public  float getRenderAvgCostTime(){
      return engine.getRenderAvgCostTime();

    }
    @Override
    public void setLiveImageRaw(String inputFramePath, Bitmap liveImage, SetLiveImageCallback setLiveImageCallback, SetLiveImageCallback tryOnLiveImageCallback) {

    }

    @Override
    public void setLiveImageWithTemplate(String templatePath, Bitmap liveImage, String faceInfo, String facePose, SetLiveImageCallback setLiveImageCallback, SetLiveImageCallback tryonLiveImageCallback) {

    }

    @Override
    public void updateCamera(ARCamera arCamera) {
        // Uses GLSurfaceView's own event queue instead of queueOnRender; both run on the GL
        // thread, but this class sets no order between the two queues.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                engine.onCameraUpdate();
            }
        });
    }

    /**
     * With the native id zeroed, the camera makes a new one on its next start.
     */
    public void resetCamera(ARCamera arCamera) {
        arCamera.mNativeClassID = 0L;
    }

    public void destroy(ARCamera arCamera) {
        // Teardown also goes through queueEvent, so the engine's onDestory runs on the same GL
        // thread as its drawing.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                engine.onDestory();
            }
        });
    }
    public void setViewCallback(IARView listener) {
        this.viewCallback = listener;
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.RENDER_TYPE_LIVE2D;
    }
}
