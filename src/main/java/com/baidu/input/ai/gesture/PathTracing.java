/*
 * Draws a fading trail of dots for two point streams. Each added point is shifted by the offset,
 * stamped with the current time and drawn as a circle in onDraw. run, posted on a Handler, shrinks
 * and fades every point each 16 ms and drops it once its time is up. setView must come first for
 * points to show, since redraws are only requested once a drawing rect exists, and setColor must
 * come before onDraw because it creates the Paint.
 */
package com.baidu.input.ai.gesture;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.baidu.input.pub.Global;

import java.util.ArrayList;

class PathTracing implements Runnable {

    private View view;
    private Rect drawingRect;
    private Paint paint;

    private ArrayList<TracePoint> primaryPoints;
    private ArrayList<TracePoint> secondaryPoints;

    private int pointSize;
    private int offsetX, offsetY;
    /**
     * Screen density, used to scale the 7-unit dot radius to pixels.
     */
    private float density;

    private boolean draining;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built this object.
     */
    private Handler mHandler;

    public PathTracing() {
        initialize();
    }

    private void initialize() {
        primaryPoints = new ArrayList<>();
        secondaryPoints = new ArrayList<>();
        mHandler = new Handler();
        density = Global.getDensity();
        pointSize = (int) (7 * density);
    }

    public void setColor(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    public void setView(View view) {
        // The drawing rect is read once here, so later size changes of the view are not picked up.
        Rect drawingRect = new Rect();
        view.getDrawingRect(drawingRect);
        this.view = view;
        this.drawingRect = drawingRect;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void addPrimaryPoint(float x, float y) {
        addPoint(x, y, primaryPoints);
    }

    public void addSecondaryPoint(float x, float y) {
        addPoint(x, y, secondaryPoints);
    }

    /**
     * Every add stamps the point at full alpha 100 and full size, then requests a redraw.
     */
    private void addPoint(float x, float y, ArrayList<TracePoint> pointsCollector) {
        x += offsetX;
        y += offsetY;
        pointsCollector.add(new TracePoint(x, y, pointSize, 100, System.currentTimeMillis()));
        invalidate();
    }

    private void fadePoints(ArrayList<TracePoint> points) {
        // disappear after 640ms
        final int duration = 640;
        // Walks backwards so that removing an entry does not skip the next one. rate falls
        // linearly with age: a point 320 ms old gets rate 0.5, alpha 50 and half size; at 640 ms
        // or more alpha is 0 or below and the point is removed.
        for (int i = points.size() - 1; i >= 0; i--) {
            TracePoint point = points.get(i);
            float rate = 1f - (float) (System.currentTimeMillis() - point.startTime) / duration;
            point.alpha = (int) (100 * rate);
            point.size = pointSize * rate;
            if (point.alpha <= 0)
                points.remove(i);
        }
    }

    public void clearPoints() {
        primaryPoints.clear();
        secondaryPoints.clear();
        invalidate();
    }

    public void startAnimation() {
        draining = false;
        mHandler.post(this);
    }

    /**
     * Passing true drops pending frames and clears the flag; passing false sets the flag, letting
     * run stop once both lists are empty. Either way a redraw is requested.
     */
    public void setDraining(boolean draining) {
        if (draining) {
            mHandler.removeCallbacks(this);
            this.draining = false;
        } else {
            this.draining = true;
        }
        invalidate();
    }

    private void invalidate() {
        if (drawingRect != null) {
            view.postInvalidate(drawingRect.left, drawingRect.top, drawingRect.right, drawingRect.bottom);
        }
    }

    public void onDraw(Canvas canvas) {
        if (drawingRect != null) {
            canvas.save();
            canvas.clipRect(drawingRect);
        }
        for (TracePoint p : primaryPoints) {
            // Alpha here only ranges from 0 to 100, as set by addPoint and fadePoints.
            paint.setAlpha(p.alpha);
            canvas.drawCircle(p.x, p.y, p.size, paint);
        }
        for (TracePoint p : secondaryPoints) {
            paint.setAlpha(p.alpha);
            canvas.drawCircle(p.x, p.y, p.size, paint);
        }
        if (drawingRect != null) {
            canvas.restore();
        }
    }

    @Override
    public void run() {
        fadePoints(primaryPoints);
        fadePoints(secondaryPoints);

        invalidate();

        // The loop keeps rescheduling itself unless the flag is set and nothing is left to fade.
        if (draining && primaryPoints.size() == 0 && secondaryPoints.size() == 0) {
            // stop animation
        } else {
            mHandler.postDelayed(this, 16);
        }
    }

    class TracePoint {

        float x, y, size;
        int alpha;
        long startTime;

        public TracePoint(float x, float y, float size, int alpha, long startTime) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.alpha = alpha;
            this.startTime = startTime;
        }
    }
}
