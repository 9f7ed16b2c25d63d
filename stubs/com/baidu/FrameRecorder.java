// Stand-in for the frame capture of the AR emotion (Live2D) engine: keeps the surface and record
// sizes.
package com.baidu;

import javax.microedition.khronos.opengles.GL10;

public class FrameRecorder {
    private int surfaceWidth;
    private int surfaceHeight;
    private int recordWidth;
    private int recordHeight;

    public FrameRecorder(GL10 gl) {
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setRecordSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }
}
