/*
 * Vertical pager that moves forward one page every timeOut seconds. Ticks run on a single-thread
 * scheduler and are posted to the UI thread, while touching skips them. The timer starts on attach
 * only if setHasData(true) was called first, and stops on detach. lifeCycle 0 lets ticks advance,
 * 2 shuts the executor down, and any other value lets ticks pass idle.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.input.emotion.widget.countdownview.VerticalViewPager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CarouselViewPager extends VerticalViewPager {

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自身的生命周期
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifeCycle {
    }

    /**
     * The value is read on each timer tick, so a change applies from the next tick without a
     * restart.
     */
    public void setLifeCycle(@LifeCycle int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    private ScheduledExecutorService scheduler;
    @LifeCycle
    private int lifeCycle = 0;
    /**
     * 是否有数据
     */
    private boolean hasData;
    /**
     * Written on the UI thread by onTouchEvent and read by the timer thread to skip a tick during
     * a drag.
     */
    private boolean touching = false;
    /**
     * Seconds between ticks, multiplied by 1000 when scheduling; changing it affects only the next
     * startTimer.
     */
    private int timeOut = 2;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    /**
     * Stops any running executor first, so repeated calls never leave two timers running. The
     * first tick runs with zero delay. The executor is kept in a local variable, so case 2 shuts
     * down this executor even if the field later points to a newer one.
     */
    public void startTimer() {
        if (hasData) {
            stopTimer();
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            scheduler = executor;
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    switch (lifeCycle) {
                        case 0:
                            // Advances only with more than one page and no finger down;
                            // setCurrentItem is posted because the check runs off the UI thread.
                            if (!touching && getAdapter() != null && getAdapter().getCount() > 1) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCurrentItem(getCurrentItem() + 1);
                                    }
                                });
                            }
                            break;
                        case 2:
                            executor.shutdown();
                            break;
                    }
                }
            }, 0, timeOut * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Must be called before attach or before an explicit startTimer, since startTimer does nothing
     * while this flag is false.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }


    /**
     * Clears the field even when the executor was already shut down by lifeCycle 2, so the next
     * start begins fresh.
     */
    private void stopTimer() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }

        scheduler = null;
    }

}
