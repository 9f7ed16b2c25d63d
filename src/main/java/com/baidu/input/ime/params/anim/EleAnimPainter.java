/*
 * Paints one animation frame by handing the frame's bounds to the painter binder, choosing the
 * binder call by a kind code set by AnimTargetSet.Builder: 0 for a main target, 1 for a layer with
 * its index, 2 for a secondary and 5 for a stacked target, while other codes draw nothing.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;

public class EleAnimPainter implements AnimPainter {
    private byte type;
    private AbsAnimPainterBinder binder;
    private FacadeState state;
    private int index;
    private static Rect sharedRect;

    public EleAnimPainter(AbsAnimPainterBinder binder, byte type, FacadeState facadeState) {
        this(binder, type, facadeState, 0);
    }

    public EleAnimPainter(AbsAnimPainterBinder binder, byte type, FacadeState facadeState, int index) {
        this.binder = binder;
        this.type = type;
        this.state = facadeState;
        this.index = index;
        if (sharedRect == null) {
            sharedRect = new Rect();
        }
    }

    @Override
    public void paint(Canvas canvas, Paint sharedPaint, AnimArgs animArgs) {
        float scaleX;
        float scaleY;
        switch (this.type) {
            case 0:
                // Scale is current size over base size; a missing or zero-size base keeps scale 1
                // and avoids dividing by zero.
                if (animArgs.bounds == null || animArgs.bounds.width() == 0 || animArgs.bounds.height() == 0) {
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                } else {
                    scaleX = (float) animArgs.currentBounds.width() / animArgs.bounds.width();
                    scaleY = (float) animArgs.currentBounds.height() / animArgs.bounds.height();
                }
                // The overlay is drawn unscaled at the current bounds, then the base content is
                // scaled about the point scaling leaves fixed: from newLeft = cx + s(left - cx),
                // cx - left = (newLeft - left)/(1 - s). Example: base (0,0,100,100) and current
                // (10,10,90,90) give s = 0.8 and fcx = 10/0.2 = 50, so scaling is about (50,50).
                if (scaleX != 1.0f || scaleY != 1.0f) {
                    this.binder.drawOverlay(canvas, sharedPaint, animArgs.currentBounds, this.state);
                    float fcx = scaleX == 1.0f ? 0.0f : (animArgs.currentBounds.left - animArgs.bounds.left) / (1.0f - scaleX);
                    float fcy = scaleY == 1.0f ? 0.0f : (animArgs.currentBounds.top - animArgs.bounds.top) / (1.0f - scaleY);
                    float cx = animArgs.bounds.left + fcx;
                    float cy = animArgs.bounds.top + fcy;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleX, scaleY, cx, cy);
                    // save and restore keep the scale matrix from affecting later drawing on the
                    // same canvas.
                    canvas.save();
                    canvas.concat(matrix);
                    this.binder.draw(canvas, sharedPaint, animArgs.bounds, this.state);
                    canvas.restore();
                    return;
                }
                // Size unchanged: the layer is drawn directly at the current bounds.
                this.binder.drawLayer(canvas, sharedPaint, animArgs.currentBounds, this.state);
                return;
            case 1:
                this.binder.drawLayerAt(canvas, sharedPaint, animArgs.currentBounds, this.state, this.index);
                return;
            case 2:
                this.binder.drawOverlay(canvas, sharedPaint, animArgs.currentBounds, this.state);
                return;
            case 5:
                this.binder.draw(canvas, sharedPaint, animArgs.currentBounds, this.state);
                return;
            default:
                return;
        }
    }
}
