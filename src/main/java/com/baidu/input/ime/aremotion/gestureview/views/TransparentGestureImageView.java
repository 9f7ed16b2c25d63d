/*
 * Draws the gesture image only between a touch-down and the frame after the finger lifts, and
 * otherwise paints nothing. On lift, the next draw also renders the view into a new bitmap and
 * passes it to the listener. It then schedules a redraw 100 ms later that leaves the view blank.
 * needDraw, needHookCanvas and multiTouch are shared between onTouchEvent and draw, and the
 * handler links them through delayed invalidation.
 */
package com.baidu.input.ime.aremotion.gestureview.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.views.GestureImageView;

/**
 * Gesture image view enabling to detect touch gesture. The image view is
 * transparent when user makes gestures.
 */
public class TransparentGestureImageView extends GestureImageView {

    /**
     * When false, draw skips super.draw, so the view shows nothing; set on touch-down, cleared
     * after a capture or on cancel.
     */
    private boolean needDraw;
    /**
     * With needDraw, makes the next draw also capture a bitmap; set on touch-up.
     */
    private boolean needHookCanvas;
    /**
     * Created only by setDrawingListener; until then no capture happens.
     */
    private Canvas bufferCanvas;
    private GestureListener drawingListener;
    /**
     * flag indicating the gesture type.
     */
    private boolean multiTouch;

    public interface GestureListener {

        /**
         * Receives a newly allocated bitmap sized to the view on each capture.
         */
        void onBitmapCaptured(Bitmap bitmap);

        void onGestureStart();

        /**
         * Called when user's finger is lifted.
         * 
         * @param multiTouch indicate whether two points are touched.
         */
        void onGestureEnd(boolean multiTouch);
    }

    public TransparentGestureImageView(Context context) {
        super(context);
    }

    public TransparentGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Message 0 invalidates on the main looper; posted after a capture, it triggers a draw with
     * needDraw false that clears the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    invalidate();
                    return;
                }
                default:
                    break;
            }
        }
    };

    public void setDrawingListener(GestureListener listener) {
        this.drawingListener = listener;
        bufferCanvas = new Canvas();
    }

    @Override
    public void draw(Canvas canvas) {
        if (needDraw) {
            if (needHookCanvas) {

                super.draw(canvas);

                // Allocated on every hooked draw, even with no listener; a 1080x600 view takes
                // 1080*600*4 = 2,592,000 bytes.
                Bitmap bitmap = Bitmap.createBitmap(
                        this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                if (drawingListener != null && bufferCanvas != null) {
                    bufferCanvas.setBitmap(bitmap);
                    super.draw(bufferCanvas);
                    drawingListener.onBitmapCaptured(bitmap);
                }
                needDraw = false;

                // Delays the clearing redraw so the captured frame stays visible for 100 ms.
                handler.sendEmptyMessageDelayed(0, 100);
            } else {
                super.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Drops a clearing redraw queued by an earlier capture before the new gesture starts
            // drawing.
            handler.removeMessages(0);
            needHookCanvas = false;
            needDraw = true;
            if (drawingListener != null) {
                drawingListener.onGestureStart();
            }
            invalidate();
            multiTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            needHookCanvas = true;
            if (drawingListener != null) {
                drawingListener.onGestureEnd(multiTouch);
            }
            invalidate();
            multiTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            needDraw = false;
            invalidate();
        }

        // Pointer-down actions carry index bits and match none of the checks above, but any event
        // seen with two or more pointers marks the gesture as multi-touch.
        if (event.getPointerCount() > 1) {
            multiTouch = true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * @param needDraw the needDraw to set
     */
    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    /**
     * @param needHookCanvas the needHookCanvas to set
     */
    public void setNeedHookCanvas(boolean needHookCanvas) {
        this.needHookCanvas = needHookCanvas;
    }
}
