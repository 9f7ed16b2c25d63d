package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.params.event.ActionEvent;
import com.baidu.input.ime.params.event.IdleEvent;
import com.baidu.input.ime.params.event.IdleExitEvent;
import com.baidu.input.ime.params.event.PanelChangeEvent;

/**
 * Posts an IdleEvent after idleDelay milliseconds (10 s by default) without touch, and an exit
 * event on the next press. Restart, stop and touch handling act only when event id 1 is recorded
 * in ImeState; pauseIdle and resumeIdle do not check it.
 */
public class IdleTimer implements Runnable {
    private Handler uiHandler;
    private IdleEvent idleEvent;
    private boolean actionFired = false;
    /**
     * Read each time the timer is posted, so a new value applies from the next start.
     */
    private long idleDelay = 10000L;

    public void onShow() {
        actionFired = false;
        if(ServiceLocator3.getState().hasEvent(1)) {
            startIdleTimer();
        }

        PanelChangeEvent.getInstance().reset();
    }

    public void stop() {
        if(ServiceLocator3.getState().hasEvent(1)) {
            cancelIdleTimer();
        }

        PanelChangeEvent.getInstance().reset();
    }

    /**
     * Posts the ActionEvent once, until onShow clears actionFired, and only when event
     * id 4 is recorded.
     */
    public void onActionFired(Object arg) {
        if(!this.actionFired) {
            this.actionFired = true;
            if(ServiceLocator3.getState().hasEvent(4)) {
                ActionEvent evt = new ActionEvent(4, arg, 3);
                InnerEventBus.getInstance().post(evt);
            }
        }
    }

    public void onHide() {
        stop();
    }

    public boolean isFirstPressPending() {
        return this.actionFired;
    }

    public void setIdleTime(long idleDelay) {
        this.idleDelay = idleDelay;
    }

    private void startIdleTimer() {
        getIdleEvent().setIdle(false);
        if(this.uiHandler == null) {
            this.uiHandler = new Handler(Looper.getMainLooper());
        }

        // Each start adds another pending callback; cancelIdleTimer's removeCallbacks drops all of
        // them.
        this.uiHandler.postDelayed(this, this.idleDelay);
    }

    private IdleEvent getIdleEvent() {
        if(this.idleEvent == null) {
            synchronized(IdleEvent.class) {
                if(this.idleEvent == null) {
                    this.idleEvent = new IdleEvent();
                }
            }
        }

        return this.idleEvent;
    }

    public void cancelIdleTimer() {
        IdleEvent evt = this.getIdleEvent();
        if(evt.isIdle()) {
            evt.setIdle(false);
            // An exit from idle is posted only when idle had been reached; cancelling a timer that
            // has not fired posts nothing.
            InnerEventBus.getInstance().post(evt);
        }

        if(this.uiHandler != null) {
            this.uiHandler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        IdleEvent evt = this.getIdleEvent();
        evt.setIdle(true);
        InnerEventBus.getInstance().post(evt);
    }

    public void onTouch(MotionEvent event) {
        switch(event.getAction()) {
            // A press ends idle and cancels the timer, and a release starts it again.
            case MotionEvent.ACTION_DOWN: {
                if(ServiceLocator3.getState().hasEvent(1)) {
                    if(this.getIdleEvent().isIdle()) {
                        // Must run before cancelIdleTimer, which clears the idle flag read above.
                        IdleExitEvent.getInstance().sendToTarget();
                    }

                    this.cancelIdleTimer();
                }

                return;
            }
            case MotionEvent.ACTION_UP: {
                if(ServiceLocator3.getState().hasEvent(1)) {
                    this.startIdleTimer();
                }

                return;
            }
        }
    }

    public void recordTouch(MotionEvent event) {
        onTouch(event);
    }

    /**
     * Dropping the event makes the next getIdleEvent build a fresh one; the handler is kept.
     */
    public void clean() {
        if(this.idleEvent != null) {
            this.cancelIdleTimer();
        }

        this.idleEvent = null;
        PanelChangeEvent.resetInstance();
    }

    public void pauseIdle() {
        this.cancelIdleTimer();
    }

    public void resumeIdle() {
        this.startIdleTimer();
    }
}
