/*
 * Drives AR rendering on the GL thread. Producers hand frames in through setInput and queue work
 * through addRenderQueue. Each onDrawFrame first runs the queued work, then copies the latest
 * frame under lock. It then feeds the device rotation and either the overlay bitmap or the YUV
 * frame to the native AR camera before asking it to advance. Queued runnables are staged in
 * pendingRunnables, so other threads never touch the list being run.
 */
package com.baidu.input.aremotion.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.baidu.aremotion.ARNative;
import com.baidu.aremotion.ARQueue;
import com.baidu.input.aremotion.framework.face.InputData;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPURenderer implements GLSurfaceView.Renderer, ARQueue {


    private Bitmap overlayBitmap;
    private ARCamera arCamera = null;
    private long lastFrameTime;
    private double avgCostMs = 0;
    private List<Runnable> runnables = new ArrayList<>();
    private List<Runnable> pendingRunnables = new ArrayList<>();
    private InputData frameCopy = new InputData();
    private InputData inputSource = new InputData();
    private GLSurfaceView glView;

    /**
     * Copies the frame into inputSource under its lock and keeps the bitmap reference;
     * processARFrame takes the same lock to copy both out.
     */
    public void setInput(InputData input, Bitmap bitmap) {
        synchronized (inputSource) {
            inputSource.copy(input, isInputReady());
            overlayBitmap = bitmap;
        }
    }

    private boolean isInputReady() {
        return true;
    }

    public void setARCamera(ARCamera arCamera) {
        this.arCamera = arCamera;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Lets the camera proceed once the surface has a size.
        if (arCamera != null) {
            arCamera.proceed(true);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Moves queued work into a list owned by the GL thread, so runnables added while these run
        // wait for the next frame.
        synchronized (pendingRunnables) {
            runnables.addAll(pendingRunnables);
            pendingRunnables.clear();
        }

        for (int i = 0; i < runnables.size(); i++) {
            runnables.get(i).run();
        }
        runnables.clear();

        processARFrame();

        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Skips the frame when there is no camera, no native id, or no frame data yet.
     */
    private void processARFrame() {
        if (arCamera == null)
            return;

        long arCameraId = arCamera.mNativeClassID;

        if (arCameraId == 0)
            return;

        if (ARApi.isLogMode())
            arCamera.calFPS();


        Bitmap bitmap;
        synchronized (inputSource) {
            frameCopy.copy(inputSource, isInputReady());
            bitmap = overlayBitmap;
        }

        if (frameCopy.getData() == null)
            return;

        long startTime = System.nanoTime();

        // sensor manager
        if (arCamera.getQuaternionSensor() != null) {
            // Rotation is fed only when the camera asks for it and the target view has a native
            // id; otherwise the sensor is unregistered so it stops producing updates.
            if (arCamera.needRotationSensor() && arCamera.mTargetView.getARCameraId() != 0) {
                QuaternionSensor quaternionSensor = arCamera.getQuaternionSensor();
                quaternionSensor.setActive();
                float[] quaternion = quaternionSensor.getQuaternion();
                ARNative.nativeSetQuaternion(arCameraId, quaternion[0], quaternion[1], quaternion[2], quaternion[3]);
            } else {
                arCamera.getQuaternionSensor().deactivate();
            }
        }

        // input
        if (bitmap != null && arCamera.getCurrentMode() != 2) {
            // With a bitmap present and mode not 2, only mode 1 pushes the bitmap and other modes
            // push nothing this frame. Without a bitmap, or in mode 2, the YUV camera frame is
            // pushed instead.
            if (bitmap != null && arCamera.getCurrentMode() == 1) {
                if (arCamera.mTargetView.getARCameraId() != 0)
                    ARNative.nativeAREmotionSetBitmap(arCameraId, bitmap, 0);
            }
        } else {
            if (arCamera.mTargetView.getARCameraId() != 0)
                ARNative.nativeAREmotionSetFrameYUV(arCameraId, frameCopy.getWidth(), frameCopy.getHeight(), frameCopy.getData(),
                        frameCopy.getRotationType(), frameCopy.getCameraDataType());
        }

        // frame
        ARNative.nativeSourceProceed(arCameraId, true);


        if (arCamera.logCallback != null && ARApi.isLogMode()) {
            long currentMs = System.nanoTime();
            // Long division, so costTime holds whole milliseconds; it is smoothed with the same
            // 32-to-1 weighting used for detection timing.
            double costTime = (currentMs - startTime) / 1000000;

            if (avgCostMs == 0) {
                avgCostMs = costTime;
            }
            avgCostMs = (costTime + avgCostMs * 32) / 33;

            arCamera.logCallback.onRenderRate((int) avgCostMs);
        }
    }

    @Override
    public boolean addRenderQueue(Runnable renderRunnable) {
        synchronized (pendingRunnables) {
            pendingRunnables.add(renderRunnable);
            if (arCamera != null && glView != null) {
                glView.requestRender();
            }
            return true;
        }
    }

    @Override
    public void clear() {

    }

    public void setGLView(GLSurfaceView surfaceView) {
        glView = surfaceView;
    }
}
