/*
 * Bundles a CoreStringVisitor, a SlidingVisibleWindow and a SlidingView behind one
 * ISlidingCandHandler. Touch, drawing, hit tests and scrolling queries are forwarded to the view,
 * and string lookups to the visitor.
 */
package com.baidu.input.ime.cand.slide;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.baidu.input.pub.CoreString;

/**
 * This manages internal objects include {@link SlidingView}, {@link SlidingVisibleWindow}, {@link CoreStringVisitor}.
 */
public class SlidingVisibleWindowManager implements ISlidingCandHandler {

    private final CoreStringVisitor visitor;

    private final SlidingView slidingView;

    private final SlidingVisibleWindow visibleWindow;

    /**
     * Set by draw and cleared by reset.
     */
    private boolean drawn = false;

    public SlidingVisibleWindowManager(CoreStringVisitor visitor,
                                       SlidingVisibleWindow visibleWindow,
                                       SlidingView slidingView) {
        this.visitor = visitor;
        this.visibleWindow = visibleWindow;
        this.slidingView = slidingView;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return slidingView.onTouchEvent(ev);
    }

    public void draw(Canvas canvas) {
        slidingView.draw(canvas);
        drawn = true;
    }

    /**
     * Lays the window out from offset 0, but only when it has a positive width and at least one
     * cell.
     */
    public void init() {
        this.visibleWindow.init();
    }

    /**
     * Clears the visitor and the window; hide then drops pending clicks, stops any fling and
     * resets the window again.
     */
    public void reset() {
        drawn = false;
        visitor.reset();
        visibleWindow.reset();
        slidingView.hide();
    }

    public ISlidingCell findCellAt(int x, int y) {
        return slidingView.findCellAt(x, y);
    }

    public CoreString getString(int position) {
        return visitor.getCoreString(position);
    }

    public boolean isScrolling() {
        return slidingView.isScrolling();
    }
}
