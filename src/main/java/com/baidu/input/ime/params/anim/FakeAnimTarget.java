/*
 * Placeholder target that joins a set without animating: it only tracks running and started flags,
 * keeps its bounds in its args and draws through its painter when one is set.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.gif.AnimationListener;
import com.baidu.input.ime.params.AbsAnimTarget;

public class FakeAnimTarget extends AbsAnimTarget {
    private AnimArgs args;
    private AnimPainter painter;
    /**
     * One paint shared by every fake target.
     */
    private static Paint sharedPaint = new Paint();
    private boolean running;
    private boolean mIsStarted;

    public FakeAnimTarget(IAnimParam param, Rect bounds) {
        if (!(param instanceof FakeAnimParam)) {
            throw new IllegalArgumentException("FakeAnimTarget must be constructed with FakeAnimParam");
        }
        this.args = new AnimArgs(bounds);
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public boolean isStarted() {
        return this.mIsStarted;
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    /**
     * Sets running but not started; only onRestart sets both.
     */
    @Override
    protected void onStart() {
        this.running = true;
    }

    @Override
    public void reset() {
        this.running = false;
        this.mIsStarted = false;
    }

    @Override
    public void stop() {
        this.running = false;
    }

    @Override
    protected void onRestart() {
        this.running = true;
        this.mIsStarted = true;
    }

    @Override
    public void offset(int dx, int dy) {
        // Base and current bounds move together, keeping their relation.
        this.args.bounds.offset(dx, dy);
        this.args.currentBounds.offset(dx, dy);
    }

    @Override
    public void setManagerType(byte type) {
    }

    @Override
    public Rect getBounds() {
        return this.args.bounds;
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        this.args.set(l, t, r, b);
    }

    @Override
    public void draw(Canvas c) {
        if (this.painter != null) {
            this.painter.paint(c, sharedPaint, this.args);
        }
    }

    /**
     * The listener is dropped and never called, which is why AnimTargetSet counts fakes in
     * totalCount instead of waiting on them.
     */
    @Override
    public boolean addListener(AnimationListener listener) {
        return true;
    }

    @Override
    public void setPainter(AnimPainter painter) {
        this.painter = painter;
    }

    @Override
    public void drawStatic(Canvas canvas) {
        draw(canvas);
    }

    /**
     * Returns false, but AnimTargetSet skips fakes when deciding its own autoStop.
     */
    @Override
    public boolean isAutoStop() {
        return false;
    }

    @Override
    public void remove() {
    }
}
