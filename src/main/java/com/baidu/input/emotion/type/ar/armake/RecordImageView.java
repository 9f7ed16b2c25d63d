/*
 * Overlays a rotating progress ring, drawn by a MaterialProgressDrawable, on top of the normal
 * image content. start and stop set or clear the animating flag and request a redraw. While the
 * flag is set, onDraw paints the ring inset from the edges and then invalidates again, so the ring
 * keeps redrawing frame after frame until stop clears the flag.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.emotion.util.PixelUtils;

public class RecordImageView extends ImageView {

    private final int color = Color.BLACK;
    private MaterialProgressDrawable progressDrawable;
    private boolean animating = false;

    public RecordImageView(Context context) {
        this(context, null);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Called once from the constructor, with this view passed as the drawable's host; sets a
     * single black color scheme, full opacity and no arrow head.
     */
    private void init(){
        progressDrawable = new MaterialProgressDrawable(this.getContext(), this);
        progressDrawable.setSizeParameters(50, 50, 25, 3, 0, 0);
        progressDrawable.setColorSchemeColors(color);
        progressDrawable.setAlpha(255);
        progressDrawable.showArrow(false);
    }

    /**
     * 开始进度条rotate
     */
    public void start() {
        if (null != progressDrawable) {
            progressDrawable.start();
            animating = true;
            // postInvalidate is used so that start may also be called from a thread other than the
            // UI thread.
            postInvalidate();
        }
    }

    /**
     * 结束进度条rotate
     */
    public void stop() {
        if (null != progressDrawable) {
            progressDrawable.stop();
            animating = false;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            // For example, if 3dp converts to 9px, offset / 2 is 4 by integer division, so the
            // ring spans from 4 to width minus 4 and from 4 to height minus 4.
            int offset = PixelUtils.dip2px(getContext(), 3);
            progressDrawable.setBounds(offset / 2, offset / 2, getMeasuredWidth() - offset / 2,
                    getMeasuredHeight() - offset / 2);

            progressDrawable.draw(canvas);
            // Requesting another draw here is what keeps the ring moving; once stop clears the
            // flag, the next frame draws no ring and requests no further frame.
            invalidate();
        }
    }

}
