/*
 * Turns the vertical pager into an auto-advancing carousel. Attaching to a window starts a
 * single-thread scheduled executor, and every timeOut seconds it posts a one-page advance to the
 * UI thread. Ticks are skipped while a finger is down or while the adapter has fewer than two
 * pages. Setting lifeCycle to 2 makes the next tick shut the executor down, and detaching stops
 * the timer. The whole timer is gated by hasData, which must be set before attach or be followed
 * by an explicit startTimer call.
 */
package com.baidu.input.emotion.widget.countdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CarouselViewPager extends VerticalViewPager {
    // 0：自动轮播，2：停止计时
    private int lifeCycle = 0;
    /**
     * Set on down and move and cleared on up and cancel; the timer thread reads it to pause
     * advancing during a drag.
     */
    private boolean touching = false;
    private ScheduledExecutorService scheduler;
    /**
     * Seconds between ticks; the default 2 gives a 2000 ms period, and a change only takes effect
     * on the next startTimer.
     */
    private int timeOut = 2;
    /**
     * Gate for startTimer; setting it does not itself start or stop the timer.
     */
    private boolean hasData;

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read by the next tick: 0 advances, 2 shuts the executor down, and any other value makes
     * ticks do nothing.
     */
    public void setLifeCycle(@LifeCycle int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the action is read here, before super gets the event, so the parent's coordinate
        // swap does not matter.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    public void startTimer() {
        if (!hasData) return;
        // Any previous executor is shut down first, so repeated starts (attach plus a manual call)
        // never leave two timers advancing the page.
        stopTimer();
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        scheduler = executor;
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                switch (lifeCycle) {
                    case 0:
                        if (!touching && getAdapter() != null && getAdapter().getCount() > 1) {
                            // The tick runs on the executor thread, so the page change is posted
                            // to the view's UI thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentItem(getCurrentItem() + 1);
                                }
                            });
                        }
                        break;
                    case 2:
                        // Shuts down only this tick's executor; the pager then stays still until
                        // startTimer runs again.
                        executor.shutdown();
                        break;
                    default:
                        break;
                }
            }
        }, 0, timeOut * 1000, TimeUnit.MILLISECONDS);
    }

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

    private void stopTimer() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        // Cleared even when the executor was already shut down, so the next startTimer begins from
        // a null field.
        scheduler = null;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LifeCycle {
    }
}
