package com.baidu.input.ime.voicerecognize.slidecursor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.baidu.input.pub.Global;

import java.util.ArrayList;

/**
 * Draws two fading dot trails, one per touch pointer, inside a clip rectangle of a host view whose
 * onDraw delegates here. Each added point starts at alpha 100 and radius baseSize; run(), posted
 * on the Handler and reposted every 16 ms, shrinks and fades points by age over 640 ms, drops
 * expired ones and requests a redraw. startAnimation starts that loop, and setFading decides
 * whether it stops once both trails are empty.
 */
class PathTracing implements Runnable {
    private Paint paint;
    private Rect clipRect;
    private View hostView;
    private boolean fadingOut;
    private int baseSize;
    private Handler mHandler;
    private float density;
    private ArrayList<TracePoint> primaryTrail;
    private ArrayList<TracePoint> secondaryTrail;

    public PathTracing(View hostView, int color, Rect clipRect) {
        this.hostView = hostView;
        this.clipRect = clipRect;
        paint = new Paint();
        paint.setColor(color);
        init();
    }

    private void init() {
        primaryTrail = new ArrayList<TracePoint>();
        secondaryTrail = new ArrayList<TracePoint>();
        mHandler = new Handler();
        density = Global.density;
        // Radius of a fresh point in pixels, for example 14 at density 2.
        baseSize = (int) (7 * density);
    }

    public void addPrimaryPoint(float x, float y) {
        addPoint(x, y, primaryTrail);
    }

    public void addSecondaryPoint(float x, float y) {
        addPoint(x, y, secondaryTrail);
    }
    
    private void addPoint(float x, float y, ArrayList<TracePoint> alpha) {
        alpha.add(new TracePoint(x, y, baseSize, 100, System.currentTimeMillis()));
        invalidate();
    }

    /**
     * Scales alpha and radius by the share of 640 ms still remaining: a point 320 ms old gets
     * alpha 50 and half of baseSize. Points at alpha 0 or below are removed, and walking from the
     * end keeps indices valid during removal.
     */
    private void fadePoints(ArrayList<TracePoint> alpha) {
        int i = alpha.size() - 1;
        while (i >= 0) {
            TracePoint alphaPoint = alpha.get(i);
            float progress = 1.0f - (System.currentTimeMillis() - alphaPoint.startTime) / 640f;
            alphaPoint.alpha = (int) (100 * progress);
            alphaPoint.size = baseSize * progress;
            if (alphaPoint.alpha <= 0) {
                alpha.remove(i);
            }
            i--;
        }
    }

    public void clearTrails() {
        primaryTrail.clear();
        secondaryTrail.clear();
        invalidate();
    }
    

    public void startAnimation() {
        fadingOut = false;
        mHandler.post(this);
    }

    /**
     * An argument of true cancels pending runs and clears the fading flag; false sets the flag, so
     * run() keeps reposting only until both trails are empty.
     */
    public void setFading(boolean fadingOut) {
        if (fadingOut) {
            mHandler.removeCallbacks(this);
            this.fadingOut = false;
        } else {
            this.fadingOut = true;
        }
        invalidate();
    }

    /**
     * postInvalidate may be called from any thread; with no clip rectangle no redraw is requested.
     */
    private void invalidate() {
        if (clipRect != null) {
            hostView.postInvalidate(clipRect.left, clipRect.top,
                    clipRect.right, clipRect.bottom);
        }
    }

    public void onDraw(Canvas canvas) {
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }

        // Paint alpha runs 0 to 255, so even a fresh point at 100 is drawn partly transparent.
        for (final PathTracing.TracePoint point : primaryTrail) {
            // Alpha changes for each point
            paint.setAlpha(point.alpha);
            canvas.drawCircle(point.x, point.y, point.size, paint);
        }

        for (final PathTracing.TracePoint point : secondaryTrail) {
            // Alpha changes for each point
            paint.setAlpha(point.alpha);
            canvas.drawCircle(point.x, point.y, point.size, paint);
        }

        if (clipRect != null) {
            canvas.restore();
        }
    }

    @Override
    public void run() {
        fadePoints(primaryTrail);
        fadePoints(secondaryTrail);
        invalidate();

        // Reschedules itself while not fading, and while fading until the last point has expired.
        if (!fadingOut
                || primaryTrail.size() != 0 || secondaryTrail.size() != 0) {
            mHandler.postDelayed(this, 16);
        }
    }

    class TracePoint {
        public TracePoint(float x, float y, float f, int alpha, long startTime) {
            this.x = x;
            this.y = y;
            this.size = f;
            this.alpha = alpha;
            this.startTime = startTime;
        }

        float x;
        float y;
        float size;
        int alpha;
        long startTime;
    }

}
