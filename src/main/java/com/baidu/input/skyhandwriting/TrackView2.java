/*
 * Handwriting view that draws strokes from hand-tracking points instead of real touches. drawTrack
 * wraps each point in a synthetic MotionEvent and passes it to the base class's touch handling.
 * clearTrack resets the written strokes and requests a redraw. The constructor initializes the
 * base with the screen density and pixel size, then installs a white brush built from the
 * sky_brush drawable.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.carelife.handwriter.HandWriteView;

public class TrackView2 extends HandWriteView {
    public TrackView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        init(displayMetrics.density, displayMetrics.widthPixels, displayMetrics.heightPixels, 1f);
        setBrush(context);
    }

    private void setBrush(Context context) {
        // extractAlpha keeps only the drawable's alpha channel. Drawing that through a white
        // SRC_ATOP color filter gives a brush with the same shape, painted white.
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sky_brush);
        Bitmap originAlphaBitmap = originalBitmap.extractAlpha();
        Paint paint = new Paint();
        paint.setAntiAlias(true);    //抗锯齿
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//设置画笔的锯齿效果
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        Bitmap toBeMaskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas finalCanvas = new Canvas(toBeMaskBitmap);
        finalCanvas.drawBitmap(originAlphaBitmap, new Matrix(), paint);
        setBrushBitmap(toBeMaskBitmap);
    }



    public void drawTrack(long lastTimeMillis, long currentTimeMillis, HandInfo.Point point, boolean isClick) {
        // isClick true becomes ACTION_MOVE, which extends the stroke; false becomes ACTION_DOWN at
        // the point. No ACTION_UP is ever sent. The meta state is 0.
        MotionEvent event = MotionEvent.obtain(lastTimeMillis, currentTimeMillis, isClick ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, point.x, point.y, 0);
        super.onTouchEvent(event);
        // recycle returns the event to the MotionEvent pool, so it must not be used after this
        // line.
        event.recycle();
    }

    public void clearTrack() {
        super.resetWrite();
        requestRender();
    }

}
