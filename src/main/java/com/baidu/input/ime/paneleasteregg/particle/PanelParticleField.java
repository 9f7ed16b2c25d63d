package com.baidu.input.ime.paneleasteregg.particle;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A particle field of the drawing size, shifted by the drawing offset inside its container. A
 * field shown in its own window, whose size nobody filled in, covers the screen.
 */
public class PanelParticleField extends ParticleField {
    private final int[] drawingSize;
    private final int[] drawingOffset;

    public PanelParticleField(int[] drawingSize, int[] drawingOffset, Context context,
                              DetachListener detachListener) {
        super(context, detachListener);
        this.drawingSize = drawingSize;
        this.drawingOffset = drawingOffset;
        if (drawingSize[0] == 0 && drawingSize[1] == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            drawingSize[0] = metrics.widthPixels;
            drawingSize[1] = metrics.heightPixels;
        }
        setTranslationX(drawingOffset[0]);
        setTranslationY(drawingOffset[1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(drawingSize[0], drawingSize[1]);
    }
}
