// Stand-in for the background texture of the AR emotion (Live2D) engine: keeps its rects and
// uploads nothing.
package com.baidu;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundTexture {
    private final float[] rect = new float[4];
    private final float[] texRect = new float[4];

    public BackgroundTexture(GL10 gl, InputStream in) throws IOException {
        in.close();
    }

    public void setRect(float left, float right, float bottom, float top) {
        rect[0] = left;
        rect[1] = right;
        rect[2] = bottom;
        rect[3] = top;
    }

    public void setTexRect(float left, float right, float bottom, float top) {
        texRect[0] = left;
        texRect[1] = right;
        texRect[2] = bottom;
        texRect[3] = top;
    }

    public void release(GL10 gl) {
    }
}
