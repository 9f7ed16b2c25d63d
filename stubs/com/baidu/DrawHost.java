// Stand-in for the AR emotion (Live2D) engine's host: it keeps the view camera, the input
// controller and the renderer, loads no models and finds no faces, so frames draw only the
// background.
package com.baidu;

import android.content.Context;

import com.baidu.aremotion.SetPackageCallback;
import com.baidu.input.aremotion.framework.FaceThread;
import com.baidu.input.aremotion.framework.face.Faces;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class DrawHost {
    private final List<ModelItem> models = new ArrayList<ModelItem>();
    private final PoseState poseState = new PoseState();
    private final FrameState frameState = new FrameState();
    private ARInputController inputController;
    private SetPackageCallback packageCallback;

    public void init(Context context) {
        inputController = new ARInputController(context);
        inputController.init(this);
    }

    public RecordingRenderer getRenderer() {
        return inputController.getRenderer();
    }

    public ViewCamera getCamera() {
        return inputController.getCamera();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        inputController.updateViewport(width, height);
    }

    public void beginFrame(GL10 gl) {
        inputController.update();
    }

    public int getModelCount() {
        return models.size();
    }

    public ModelItem getModel(int index) {
        return models.get(index);
    }

    public PoseState getPoseState() {
        return poseState;
    }

    public FrameState getFrameState() {
        return frameState;
    }

    public ModelItem getTarget() {
        return models.isEmpty() ? new ModelItem() : models.get(0);
    }

    public PoseState getState() {
        return poseState;
    }

    public Faces detectFaces(byte[] nv21, int width, int height, int rotate, int flipH,
                             boolean lowPerf, FaceThread faceThread) {
        return new Faces();
    }

    public void renderFrame() {
    }

    public void runOnRenderer(Runnable runnable) {
        getRenderer().addQueuedTask(runnable);
    }

    public void setPackageCallback(SetPackageCallback callback) {
        packageCallback = callback;
    }

    public void setPackage(String dirName) {
        if (packageCallback != null) {
            packageCallback.onSettingCallback();
        }
    }

    public float getRenderAvgCostTime() {
        return getRenderer().getRenderAvgCostTime();
    }

    public void onCameraUpdate() {
    }

    public void onDestory() {
        models.clear();
    }

    public void setDragPosition(float x, float y) {
    }

    public boolean onTap(float x, float y) {
        return false;
    }
}
