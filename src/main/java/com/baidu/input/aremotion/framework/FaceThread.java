/*
 * Runs face detection as a worker on each processFrame call. Producers post frames through
 * setInputData; processFrame copies the latest one under the inputSource lock, folds staged
 * callback additions and removals into faceCallbacks, and asks the surface to detect faces. It
 * then hands the copied frame to the surface, renders when the surface's render type matches this
 * thread's, and reports the faces to each callback. onExit finalizes the shared native tracker.
 */
package com.baidu.input.aremotion.framework;

import android.graphics.Bitmap;

import com.baidu.input.aremotion.framework.face.Faces;
import com.baidu.input.aremotion.framework.face.IFaceDetectorCallback;
import com.baidu.input.aremotion.framework.face.InputData;
import com.baidu.input.aremotion.framework.performance.AvgCostTime;
import com.baidu.input.aremotion.framework.thread.SingleTaskThread;

import java.util.ArrayList;
import java.util.List;

public class FaceThread extends SingleTaskThread {

    protected ISurfaceView surfaceView;
    protected ARCamera arCamera;
    /**
     * Written by setInputData under its own lock; processFrame works on inputCopy so that new
     * frames arriving during detection do not disturb it.
     */
    protected InputData inputSource = new InputData();
    protected InputData inputCopy = new InputData();
    protected Faces faces = new Faces();
    /**
     * Callers add to these staging lists from any thread; processFrame merges them into
     * faceCallbacks on the worker thread before iterating, so faceCallbacks is only changed
     * between iterations.
     */
    protected List<IFaceDetectorCallback> pendingAddCallbacks = new ArrayList<>();
    protected List<IFaceDetectorCallback> pendingRemoveCallbacks = new ArrayList<>();
    protected List<IFaceDetectorCallback> faceCallbacks = new ArrayList<>();

    /**
     * Latest bitmap handed in; currentBitmap is the one used by the previous frame, and a change
     * between them marks the camera's input bitmap ready.
     */
    protected Bitmap pendingBitmap;
    private Bitmap currentBitmap;
    /**
     * Smoothed per-frame processing time in milliseconds, updated only in log mode.
     */
    private double avgCostMs = 0;
    private RenderType renderType = RenderType.RENDER_TYPE_NORMAL;


    private AvgCostTime costTimer = new AvgCostTime();

    public void addFaceDetectorCallbackList(IFaceDetectorCallback callback) {
        if (pendingAddCallbacks != null) {
            synchronized (pendingAddCallbacks) {
                pendingAddCallbacks.add(callback);
            }
        }
    }

    /**
     * Queues the removal and returns the result of adding it to the queue, so true means queued,
     * not that the callback had been registered.
     */
    public boolean removeFaceDetectorCallbackList(IFaceDetectorCallback callback) {
        if (pendingRemoveCallbacks != null) {
            synchronized (pendingRemoveCallbacks) {
                return pendingRemoveCallbacks.add(callback);
            }
        }
        return false;
    }

    public float getFaceDetectAvgCostTime() {
        synchronized (costTimer) {
            if (costTimer != null) {
                return costTimer.getAverage();
            } else {
                return 0;
            }
        }
    }

    /**
     * Records elapsed wall-clock milliseconds only when the last detection found a face, so frames
     * with no face do not enter the average.
     */
    public void recordDetectTime(long startTime) {
        synchronized (costTimer) {
            if ((costTimer != null) && faces.isDetectFace()) {
                long endTime = System.currentTimeMillis();
                int costMMTime = (int) (endTime - startTime);

                costTimer.update(costMMTime);
            }
        }
    }


    private void mergeAddedCallbacks() {
        synchronized (pendingAddCallbacks) {
            faceCallbacks.addAll(pendingAddCallbacks);
            pendingAddCallbacks.clear();
        }
    }

    private void applyRemovedCallbacks() {
        synchronized (pendingRemoveCallbacks) {
            faceCallbacks.removeAll(pendingRemoveCallbacks);
            pendingRemoveCallbacks.clear();
        }
    }

    /**
     * Replaces the pending frame and the surface, camera and bitmap references in one locked step,
     * so processFrame always reads a matching set.
     */
    public void setInputData(byte[] data, int width, int height,
                             int pixelFmt, int rotationDegree, ARCamera arCamera, Bitmap inputBitmap, ISurfaceView surfaceView) {
        synchronized (inputSource) {
            inputSource.set(data, width, height, pixelFmt, rotationDegree);
            this.pendingBitmap = inputBitmap;
            this.surfaceView = surfaceView;
            this.arCamera = arCamera;
        }
    }

    protected void copyInputData() {
        synchronized (inputSource) {
            inputCopy.copy(inputSource, true);
        }
    }

    /**
     * Order matters: the input copy and callback lists are settled first, then detection runs,
     * then the frame goes to the surface, then rendering is conditional, and callbacks get the
     * detected faces last.
     */
    @Override
    protected void processFrame() {
        long startProcessTime = 0;
        if (ARApi.isLogMode()) {
            startProcessTime = System.nanoTime();
        }

        copyInputData();
        mergeAddedCallbacks();
        applyRemovedCallbacks();

        ISurfaceView tempSurface;
        Bitmap inputBitmap;
        ARCamera arCamera;
        synchronized (inputSource) {
            tempSurface = surfaceView;
            // Signals the camera only when both the previous and the new bitmap exist and differ;
            // a first bitmap arriving after null does not signal.
            if (currentBitmap != null && pendingBitmap != null) {
                if (currentBitmap != pendingBitmap) {
                    if (this.arCamera != null) {
                        this.arCamera.setInputBitmapReady(true);
                    }
                }
            }
            currentBitmap = pendingBitmap;
            inputBitmap = currentBitmap;
            arCamera = this.arCamera;
        }
        if (tempSurface != null) {
            Faces faces = tempSurface.detectFaces(inputCopy.getData(), inputCopy.getWidth(), inputCopy.getHeight(), inputCopy.getCameraDataType(), inputCopy.getRotationType(),
                    arCamera, inputBitmap, this, this.faces);
            tempSurface.setInputFrame(inputCopy, inputBitmap);

            if (tempSurface.getRenderType() == renderType) {
                tempSurface.onRenderFrame();
            }

            if (this.arCamera.logCallback != null && ARApi.isLogMode()) {
                // Elapsed nanoseconds are divided as longs, so curTime holds whole milliseconds.
                double curTime = (System.nanoTime() - startProcessTime) / 1000000;

                if (avgCostMs == 0) {
                    avgCostMs = curTime;
                }
                // Exponential smoothing that weights the old average 32 to 1, seeded by the first
                // sample; with an average of 10 and a 43 ms frame: (43 + 320) / 33 = 11.
                avgCostMs = (curTime + avgCostMs * 32) / 33;
                this.arCamera.logCallback.onDetectRate((int) avgCostMs);
            }

            if (faceCallbacks != null) {
                for (IFaceDetectorCallback item : faceCallbacks) {
                    item.onFaceBack(tempSurface.getRenderType(), faces);
                }
            }
        }
    }

    @Override
    protected void onExit() {
        ARApi.log("FaceThread Exit......");
        FaceNative2.bdNativeFaceFinalize();
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }
}
