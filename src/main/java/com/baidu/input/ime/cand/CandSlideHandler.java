/*
 * Turns horizontal finger movement over the candidate bar into left and right arrow key events
 * sent through the input method service, and draws a sliding cursor hint through
 * CandSlideAnimator. Inside the band between the two thresholds, onPositionChanged sends one key
 * per stepSize of travel. Crossing out past a threshold starts a 150 ms repeat in that direction,
 * which run keeps posting until reachedEdge finds no text left on that side. destroy cancels
 * callbacks, releases the animator and logs the net direction.
 */
package com.baidu.input.ime.cand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.input.pub.Global;

public class CandSlideHandler implements Runnable {
    private View targetView;
    private int lastPos = 0;
    private int initialPos = 0;
    private CandSlideAnimator animator;
    private int currentPos = 0;
    private boolean movingForward;
    private int leftThreshold = 0;
    private Handler handler;
    private int rightThreshold = 0;
    private long lastFrameTime = 0L;
    private int stepSize = 0;
    private int type;
    private int scrollOffset = 0;

    public CandSlideHandler(View targetView, int initialPos, int leftThreshold, int rightThreshold, int type) {
        this.targetView = targetView;
        this.lastPos = initialPos;
        this.initialPos = initialPos;
        this.leftThreshold = leftThreshold;
        this.rightThreshold = rightThreshold;
        this.type = type;
        // One arrow key per 14 dp of movement. At density 2 that is 28 px.
        this.stepSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, Global.getAppContext().getResources().getDisplayMetrics()));
        if ((Global.isMiniMapMode()) || (Global.isFloatMode())) {
            // In mini map and float modes the step shrinks or grows with the keyboard's scale
            // relative to its base.
            this.stepSize = (int) (this.stepSize * (Global.screenScale / Global.baseScale));
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.animator = new CandSlideAnimator(targetView, initialPos);
    }

    /**
     * scrollOffset tracks the net number of steps.
     */
    private void sendArrowKey(boolean forward) {
        // With no service, no key is sent and the offset stays unchanged.
        if (Global.imeService != null) {
            if (forward) {
                this.scrollOffset = (1 + this.scrollOffset);
                Global.imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else {
                this.scrollOffset = (-1 + this.scrollOffset);
                Global.imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
    }

    private void scrollSteps(int steps, boolean forward) {
        // All steps are skipped when the cursor is already at the edge; the edge is not rechecked
        // between steps.
        if ((steps <= 0) || (reachedEdge()))
            return;
        for (int i = 0; i < steps; i++)
            sendArrowKey(forward);
    }

    private void startScrolling(boolean forward) {
        this.movingForward = forward;
        if (!reachedEdge()) {
            this.handler.postDelayed(this, 150L);
        }
    }

    public void destroy() {
        this.targetView = null;
        this.animator.release();
        this.animator = null;
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);
        // Logs one of two codes chosen by the sign of the net step count; a count of zero logs
        // nothing.
        if (this.scrollOffset < 0)
            ActionLogger.getInstance().log(634);
        else if (this.scrollOffset > 0)
            ActionLogger.getInstance().log(636);
    }

    public void drawSlide(Canvas canvas, int height, Rect rect) {
        // Draws only when rect spans initialPos horizontally. Type 0 advances a frame on each
        // draw, type 1 at most once per 100 ms, and any other type draws nothing.
        if (rect.contains(this.initialPos, rect.top)) {
            if (this.type == 0)
                this.animator.draw(canvas, rect.centerX(), height, true);
            else if (this.type == 1) {
                this.animator.draw(canvas, rect.centerX(), height, false);
                if (SystemClock.elapsedRealtime() - this.lastFrameTime > 100L) {
                    this.animator.advanceFrame();
                    this.lastFrameTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    public void onPositionChanged(int position) {
        // The currentPos checks make each threshold fire once on crossing rather than on every
        // event beyond it; a position exactly equal to a threshold changes nothing.
        if ((position < this.leftThreshold) && (this.currentPos > this.leftThreshold)) {
            startScrolling(false);
            this.currentPos = position;
        } else if ((position > this.rightThreshold) && (this.currentPos < this.rightThreshold)) {
            startScrolling(true);
            this.currentPos = position;
        } else if ((position > this.leftThreshold) && (position < this.rightThreshold)) {
            if (this.handler != null)
                this.handler.removeCallbacksAndMessages(null);
            // lastPos moves only when at least one key was sent, so slow drags add up. With
            // stepSize 28 and lastPos 100, moving to 120 sends nothing; a later move to 130 still
            // measures from 100 and sends one right key.
            int delta = position - this.lastPos;
            this.movingForward = delta >= 0;
            int steps = Math.abs(delta) / this.stepSize;
            scrollSteps(steps, this.movingForward);
            if (steps != 0)
                this.lastPos = position;
            this.currentPos = position;
        }
    }

    // True when the cursor cannot move further in the current direction; repeating stops then.
    private boolean reachedEdge() {
        boolean atEdge = false;
        if ((Global.imeService != null) && (!Global.imeService.isSearchInputConnection())) {
            // Reads one character on the side of travel; empty text means the cursor is at that
            // end, so pending repeats are cancelled. For search connections the check is skipped
            // and repeats never stop here.
            if ((!this.movingForward) && (TextUtils.isEmpty(Global.imeService.getCurrentInputConnection().getTextBeforeCursor(1, 0)))) {
                this.handler.removeCallbacksAndMessages(null);
                atEdge = true;
            } else if ((this.movingForward) && (TextUtils.isEmpty(Global.imeService.getCurrentInputConnection().getTextAfterCursor(1, 0)))) {
                this.handler.removeCallbacksAndMessages(null);
                atEdge = true;
            }
        }
        return atEdge;
    }

    @Override
    public void run() {
        if ((this.handler != null) && (!reachedEdge())) {
            sendArrowKey(this.movingForward);
            this.handler.postDelayed(this, 150L);
        }
    }
}
