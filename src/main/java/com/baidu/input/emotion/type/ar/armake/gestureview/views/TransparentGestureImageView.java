/*
 * Renders the gesture image only while a draw is requested, keeping the background transparent. On
 * touch down it draws normally; after touch up, the next draw also renders the view into an
 * offscreen ARGB_8888 bitmap for the listener. It then stops drawing and schedules a redraw 100 ms
 * later on the main-thread handler, which the next touch down cancels.
 */
package com.baidu.input.emotion.type.ar.armake.gestureview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.baidu.input.emotion.util.PixelUtils;

/**
 * 让Bitmap可以有一个透明背景...
 */
public class TransparentGestureImageView extends GestureImageView {

    /**
     * Created only by setDrawingListener, so the offscreen copy is never made without a listener.
     */
    private Canvas bitmapCanvas; // 代理绘图自身的canvas...
    private boolean needDraw;
    private boolean multiTouch;

    private GestureListener drawingListener;

    private boolean needHookCanvas;

    private float mDownY;

    private float mDownX;

    public TransparentGestureImageView(Context context) {
        super(context);
    }

    public TransparentGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawingListener(GestureListener drawingListener) {
        this.drawingListener = drawingListener;
        bitmapCanvas = new Canvas();
    }

    @Override
    public void draw(Canvas canvas) {
        // While needDraw is false nothing is painted, so the view shows as fully transparent.
        if (needDraw) { // 只是有需要的时候才进行绘制
            if (needHookCanvas) {
                super.draw(canvas);
                // 另外将自身绘制到一张新的Bitmap上，交给监听者
                Bitmap bitmap = Bitmap.createBitmap(getWidth(),
                        getHeight(), Bitmap.Config.ARGB_8888);
                if (drawingListener != null && bitmapCanvas != null) {
                    bitmapCanvas.setBitmap(bitmap); // 将自身的一份拷贝绘制到Bitmap上...
                    super.draw(bitmapCanvas);
                    drawingListener.onBitmapReady(bitmap);
                }
                // One hooked frame ends drawing until a touch down or setNeedDraw(true).
                needDraw = false;
                // Message code 0 matches the only case the handler reacts to.
                invalidateHandler.sendEmptyMessageDelayed(0, 100); // 100ms...
            } else {
                super.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            // Drops a pending delayed redraw so it cannot fire during the new gesture.
            invalidateHandler.removeMessages(0); // 立即去除更新的消息
            needHookCanvas = false; // 无需代理Canvas (原生自己的一个API来绘制)...
            needDraw = true;
            if (drawingListener != null) {
                drawingListener.onTouchDown();
            }
            invalidate();
            multiTouch = false; // 刚刚手指按下
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            needHookCanvas = true;
            if (drawingListener != null) {
                float xDelta = event.getX() - mDownX;
                float yDelta = event.getY() - mDownY;
                // Sums signed deltas rather than taking a distance: dx 30 px and dy -10 px give 20
                // px, below a 40 px threshold at density 2.
                drawingListener.onTouchUp(multiTouch, (xDelta + yDelta) >
                        PixelUtils.dip2px(getContext(), 20.0F));
            }
            invalidate();
            multiTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            needDraw = false;
            invalidate();
        }
        // Runs after the action checks, so extra fingers during the gesture stay flagged until the
        // next down.
        if (event.getPointerCount() > 1) {
            multiTouch = true;
        }
        return super.onTouchEvent(event);
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    public void setNeedHookCanvas(boolean needHookCanvas) {
        this.needHookCanvas = needHookCanvas;
    }

    /**
     * Bound to the main looper so the delayed invalidate runs on the UI thread.
     */
    private Handler invalidateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    invalidate(); // 延迟后再刷新一次...
                    break;
            }
        }
    };

    public interface GestureListener {

        void onBitmapReady(Bitmap bitmap);

        /**
         * The first argument receives the multi-touch flag, the second whether the delta sum
         * passed 20 dp.
         */
        void onTouchUp(boolean swiped, boolean filterPanel);

        void onTouchDown();

    }



}
