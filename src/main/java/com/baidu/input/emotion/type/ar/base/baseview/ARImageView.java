/*
 * Image view that runs an optional Runnable after each of its own draws, on the drawing thread.
 * The Runnable fires on every redraw rather than once, and passing null to setRunnable stops it.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ARImageView extends AppCompatImageView {
    private Runnable runnable;

    public ARImageView(Context context) {
        super(context);
    }

    public ARImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (runnable != null) {
            runnable.run();
        }
    }

}
