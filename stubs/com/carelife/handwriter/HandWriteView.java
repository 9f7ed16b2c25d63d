// Stand-in for the handwriting view library.
package com.carelife.handwriter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.baidu.HandWriteListener;

// A writing surface without a stroke renderer: it reports when writing starts and, the set
// delay after the last stroke ends, when it ends.
public class HandWriteView extends SurfaceView {

    private HandWriteListener listener;
    private int wordFinishDelay;
    private boolean writing;
    private float density = 1f;
    private float brushWidth;
    private float strokeAlpha = 1f;
    private int pointSkipRate;
    private Bitmap brush;
    private android.graphics.Rect activeRect;

    private final Runnable finishWrite = new Runnable() {
        @Override
        public void run() {
            onFinishWrite();
        }
    };

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(float density, int screenWidth, int screenHeight, float brushWidth) {
        this.density = density;
        this.brushWidth = brushWidth;
    }

    public void setHandWriteListener(HandWriteListener listener) {
        this.listener = listener;
    }

    public void setBrushBitmap(Bitmap bitmap) {
        brush = bitmap;
    }

    public void setStrokeAlpha(float alpha) {
        strokeAlpha = alpha;
    }

    public void setWordFinishDelayTime(int delayMillis) {
        wordFinishDelay = delayMillis;
    }

    /** Only strokes that start inside this rect are taken as writing. */
    public void setActiveRect(int left, int top, int right, int bottom) {
        activeRect = new android.graphics.Rect(left, top, right, bottom);
    }

    public void skipPointRate(int rate) {
        pointSkipRate = rate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (activeRect != null && !writing
                        && !activeRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                removeCallbacks(finishWrite);
                if (!writing) {
                    writing = true;
                    if (listener != null) {
                        listener.onWriteStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(finishWrite);
                postDelayed(finishWrite, wordFinishDelay);
                break;
            default:
                break;
        }
        return true;
    }

    public void onFinishWrite() {
        removeCallbacks(finishWrite);
        if (writing) {
            writing = false;
            if (listener != null) {
                listener.onWriteEnd();
            }
        }
    }

    public void resetWrite() {
        removeCallbacks(finishWrite);
        writing = false;
    }

    public void requestRender() {
        invalidate();
    }
}
