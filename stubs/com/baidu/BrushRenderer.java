// Stand-in for the GL brush of the handwriting engine: it keeps the chosen brush resource and
// draws nothing.
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class BrushRenderer {
    private int resource;

    public void init(GL10 gl, Context context) {
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setBitmap(Bitmap bitmap) {
    }

    /**
     * A brush dot at x, y with pressure p.
     */
    public void draw(GL10 gl, float x, float y, float p, int mode) {
    }

    /**
     * A texture drawn over the view at the given alpha.
     */
    public void draw(GL10 gl, int unit, int texture, int viewWidth, int viewHeight,
                     int textureWidth, int textureHeight, float alpha) {
    }
}
