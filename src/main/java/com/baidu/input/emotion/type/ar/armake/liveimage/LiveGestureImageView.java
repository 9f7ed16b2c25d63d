/*
 * Gesture image view that, once a drawing listener is set, renders each frame a second time into a
 * new bitmap the size of the view and passes that bitmap to the listener.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.alexvasilkov.gestures.views.GestureImageView;

public class LiveGestureImageView extends GestureImageView {

    private LiveGestureListener drawingListener;
    private Canvas cacheCanvas;

    public LiveGestureImageView(Context context) {
        super(context);
    }

    public LiveGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveGestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // The first pass draws to the screen; the second reuses the cache canvas, which exists
        // only after setDrawingListener has run.
        super.draw(canvas);
        Bitmap cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        if (drawingListener != null && cacheCanvas != null) {
            cacheCanvas.setBitmap(cacheBitmap);
            super.draw(cacheCanvas);
            drawingListener.onBitmapDrawn(cacheBitmap);
        }
    }

    public void setDrawingListener(LiveGestureListener listener) {
        this.drawingListener = listener;
        // Replacing the listener also replaces the cache canvas.
        cacheCanvas = new Canvas();
    }

    public interface LiveGestureListener {
        void onBitmapDrawn(Bitmap bitmap);
    }
}
