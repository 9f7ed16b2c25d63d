// Stand-in for a model of the AR emotion (Live2D) engine: never initialized, draws nothing.
package com.baidu;

import javax.microedition.khronos.opengles.GL10;

public class ModelItem {
    public boolean isInitialized() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public void update(PoseState poseState, FrameState frameState, DrawHost host) {
    }

    public void apply(PoseState poseState) {
    }

    public void draw(GL10 gl, BackgroundTexture background, RecordingRenderer renderer,
                     FrameRecorder recorder, boolean recording, boolean updated) {
    }
}
