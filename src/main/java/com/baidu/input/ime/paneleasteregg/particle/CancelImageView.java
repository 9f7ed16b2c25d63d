package com.baidu.input.ime.paneleasteregg.particle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The close button of a finished effect, centred on the top-right corner of the particle it is
 * anchored to. In window mode (draw mode 4) the window's layout params place it instead.
 */
public class CancelImageView extends ImageView {
    private final int drawMode;
    private final int[] position;
    private final int[] size;
    private final int[] drawingOffset;

    public CancelImageView(int drawMode, int[] position, int[] size, int[] drawingSize,
                           int[] drawingOffset, Context context) {
        super(context);
        this.drawMode = drawMode;
        this.position = position;
        this.size = size;
        this.drawingOffset = drawingOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable icon = getDrawable();
        if (drawMode != 4 && icon != null) {
            setTranslationX(drawingOffset[0] + position[0] + size[0] - icon.getIntrinsicWidth() / 2f);
            setTranslationY(drawingOffset[1] + position[1] - icon.getIntrinsicHeight() / 2f);
        }
    }
}
