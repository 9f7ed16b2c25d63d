/*
 * Extends a gesture-enabled image view so that, while capture is on, each draw is also rendered
 * into a fresh bitmap for a listener, with a redraw scheduled every 100 ms to keep frames coming.
 * Touch handling reports the start and end of each gesture to the same listener, together with
 * whether more than one finger was used. A new touch cancels any pending scheduled redraw.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.views.GestureImageView;

public class LiveImageGestureView extends GestureImageView {

    // message 0 triggers a redraw
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LiveImageGestureView.this.invalidate();
                    break;
            }
        }
    };
    private boolean needHookCanvas;
    private GestureListener gestureListener;
    private boolean hasMultiTouch;
    /**
     * Reused offscreen canvas; only its target bitmap changes per frame.
     */
    private Canvas canvas = new Canvas();

    public LiveImageGestureView(Context context) {
        super(context);
    }

    public LiveImageGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveImageGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // The view is drawn twice: once to the screen canvas, then into a new ARGB_8888 bitmap of
        // its current size for the listener. The delayed message calls invalidate, which calls
        // draw again, so frames repeat about every 100 ms until the flag is cleared, with or
        // without a listener.
        if (needHookCanvas) {
            super.draw(canvas);
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            if (gestureListener != null && this.canvas != null) {
                this.canvas.setBitmap(bitmap);
                super.draw(this.canvas);
                gestureListener.onFrameCaptured(bitmap);
            }
            handler.sendEmptyMessageDelayed(0, 100);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Dropping queued redraws on touch down pauses the timed loop until the next draw call
            // schedules it again.
            handler.removeMessages(0);
            if (gestureListener != null) gestureListener.onGestureStart();
            hasMultiTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (gestureListener != null) gestureListener.onGestureEnd(hasMultiTouch);
            hasMultiTouch = false;
        }
        // Checked after the action branches, so a second finger at any point between down and up
        // marks the gesture; the flag is reset on both down and up.
        if (event.getPointerCount() > 1) {
            hasMultiTouch = true;
        }
        return super.onTouchEvent(event);
    }

    public void setNeedHookCanvas(boolean needHookCanvas) {
        this.needHookCanvas = needHookCanvas;
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public interface GestureListener {
        void onFrameCaptured(Bitmap bitmap);

        void onGestureEnd(boolean hasMultiTouch);

        void onGestureStart();
    }
}
