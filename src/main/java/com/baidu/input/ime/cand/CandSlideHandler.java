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

/**
 * Turns horizontal slides into left/right arrow key events that move the text cursor. Past a
 * threshold, a key repeats every 150 ms.
 */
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

    public CandSlideHandler(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        this.targetView = paramView;
        this.lastPos = paramInt1;
        this.initialPos = paramInt1;
        this.leftThreshold = paramInt2;
        this.rightThreshold = paramInt3;
        this.type = paramInt4;
        // One arrow key per 14 dp of movement. At density 2 that is 28 px.
        this.stepSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, Global.getAppContext().getResources().getDisplayMetrics()));
        if ((Global.isMiniMapMode()) || (Global.isFloatMode())) {
            int i = this.stepSize;
            float f1 = Global.screenScale;
            float f2 = Global.baseScale;
            int j = (int) (i * (f1 / f2));
            this.stepSize = j;
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.animator = new CandSlideAnimator(paramView, paramInt1);
    }

    /**
     * scrollOffset tracks the net number of steps.
     */
    private void sendArrowKey(boolean paramBoolean) {
        if (Global.imeService != null) {
            if (paramBoolean) {
                this.scrollOffset = (1 + this.scrollOffset);
                Global.imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
            } else {
                this.scrollOffset = (-1 + this.scrollOffset);
                Global.imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
    }

    private void scrollSteps(int paramInt, boolean paramBoolean) {
        // The edge is checked once for the whole batch, not before each key.
        if ((paramInt <= 0) || (reachedEdge()))
            return;
        for (int i = 0; i < paramInt; i++)
            sendArrowKey(paramBoolean);
    }

    private void startScrolling(boolean paramBoolean) {
        this.movingForward = paramBoolean;
        boolean bool = reachedEdge();
        if (!bool) {
            Handler localHandler = this.handler;
            Runnable localRunnable = this;
            long l = 150L;
            localHandler.postDelayed(localRunnable, l);
        }
    }

    public void destroy() {
        this.targetView = null;
        this.animator.release();
        this.animator = null;
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);
        // Logs only the net direction. A net offset of zero logs nothing.
        if (this.scrollOffset < 0)
            ActionLogger.getInstance().log(634);
        else if (this.scrollOffset > 0)
            ActionLogger.getInstance().log(636);
    }

    public void drawSlide(Canvas paramCanvas, int paramInt, Rect paramRect) {
        // Only the x of initialPos really matters, since rect.top is inclusive. Type 0 advances a
        // frame on every draw; type 1 advances at most once per 100 ms.
        if (paramRect.contains(this.initialPos, paramRect.top)) {
            if (this.type == 0)
                this.animator.draw(paramCanvas, paramRect.centerX(), paramInt, true);
            else if (this.type == 1) {
                this.animator.draw(paramCanvas, paramRect.centerX(), paramInt, false);
                long l1 = SystemClock.elapsedRealtime();
                long l2 = this.lastFrameTime;
                if (l1 - l2 > 100L) {
                    this.animator.advanceFrame();
                    long l3 = SystemClock.elapsedRealtime();
                    this.lastFrameTime = l3;
                }
            }
        }
    }

    public void onPositionChanged(int paramInt) {
        // Repeating starts only when crossing a threshold from inside. Further moves while outside
        // do not restart it.
        if ((paramInt < this.leftThreshold) && (this.currentPos > this.leftThreshold)) {
            startScrolling(false);
            this.currentPos = paramInt;
        } else if ((paramInt > this.rightThreshold) && (this.currentPos < this.rightThreshold)) {
            startScrolling(true);
            this.currentPos = paramInt;
        } else if ((paramInt > this.leftThreshold) && (paramInt < this.rightThreshold)) {
            if (this.handler != null)
                this.handler.removeCallbacksAndMessages(null);
            int delta = paramInt - this.lastPos;
            this.movingForward = delta >= 0;
            // Whole steps only. With step 28 and delta 65, two keys are sent and lastPos moves.
            // With delta 20, no key is sent and lastPos stays, so small moves add up.
            int i = Math.abs(delta) / this.stepSize;
            scrollSteps(i, this.movingForward);
            if (i != 0)
                this.lastPos = paramInt;
            this.currentPos = paramInt;
        }
    }

    // True when the cursor cannot move further in the current direction; repeating stops then.
    private boolean reachedEdge() {
        boolean bool = false;
        // For a search input connection, an edge is never reported.
        if ((Global.imeService != null) && (!Global.imeService.isSearchInputConnection())) {
            if ((!this.movingForward) && (TextUtils.isEmpty(Global.imeService.getCurrentInputConnection().getTextBeforeCursor(1, 0)))) {
                this.handler.removeCallbacksAndMessages(null);
                bool = true;
            } else if ((this.movingForward) && (TextUtils.isEmpty(Global.imeService.getCurrentInputConnection().getTextAfterCursor(1, 0)))) {
                this.handler.removeCallbacksAndMessages(null);
                bool = true;
            }
        }
        return bool;
    }

    @Override
    public void run() {
        // Re-posts itself every 150 ms until reachedEdge stops it.
        if ((this.handler != null) && (!reachedEdge())) {
            boolean bool = this.movingForward;
            sendArrowKey(bool);
            Handler localHandler = this.handler;
            Runnable localRunnable = this;
            long l = 150L;
            localHandler.postDelayed(localRunnable, l);
        }
    }
}
