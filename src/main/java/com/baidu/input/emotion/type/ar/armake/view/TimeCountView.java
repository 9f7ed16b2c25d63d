/*
 * Shows a countdown as 00:SS beside a dot drawable that alternates between red and white each
 * second. startCount records the start time, shows the full count at once and starts the handler.
 * On every tick the handler recomputes the remaining seconds from the wall clock rather than
 * counting down, so late ticks do not drift. stopCount hides the view and marks the handler
 * stopped, which ends the tick loop at its next message.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.input.emotion.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TimeCountView extends TextView {

    private long startTimeMillis;
    private long countSeconds;

    private InnerHandler innerHandler = new InnerHandler(this);

    public TimeCountView(Context context) {
        super(context);
    }

    public TimeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For example, startCount(15) shows 00:15 with the red dot at once; the first handler message
     * then redraws it immediately, again red, because start resets blinkOn to true.
     */
    public void startCount(long countSeconds) {
        startTimeMillis = System.currentTimeMillis();
        this.countSeconds = countSeconds;
        updateText(String.format(Locale.getDefault(), "00:%02d", countSeconds), true);
        setVisibility(VISIBLE);
        startTicking();
    }

    public void stopCount() {
        setVisibility(GONE);
        startTimeMillis = 0L;
        countSeconds = 0L;
        innerHandler.stop();
    }

    private void startTicking() {
        // Clearing queued messages first keeps a restart from running two tick loops at once,
        // which would double the update rate.
        innerHandler.removeCallbacksAndMessages(null);
        innerHandler.start(startTimeMillis, countSeconds);
        innerHandler.obtainMessage().sendToTarget();
    }

    private void updateText(String text, boolean red) {
        setText(text);
        if (red) {
            setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ar_count_time_red_point),
                    null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ar_count_time_white_point),
                    null, null, null);
        }
    }

    static class InnerHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep a detached view alive; ticks stop once the
         * view is collected.
         */
        private WeakReference<TimeCountView> viewRef;

        private long startTime;
        private long totalSeconds;
        private boolean blinkOn;
        private boolean stopped;

        InnerHandler(TimeCountView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TimeCountView view = viewRef.get();
            if (view != null && !stopped) {
                long now = System.currentTimeMillis();
                // Integer division floors the elapsed time: 2.9 s elapsed of 15 total gives second
                // 2 and shows 00:13. The result is clamped at 0, and ticks keep coming every
                // second after that until stop is called.
                long second = (now - startTime) / 1000;
                long leftSeconds = totalSeconds - second;
                if (leftSeconds < 0L) leftSeconds = 0;
                view.updateText(String.format(Locale.getDefault(), "00:%02d", leftSeconds), blinkOn);
                // Flipping after each update makes the dot red on one tick and white on the next.
                blinkOn = !blinkOn;
                sendMessageDelayed(obtainMessage(), 1000);
            }
        }

        /**
         * Only resets state; the caller must post the first message to begin ticking.
         */
        public void start(long startTime, long countSeconds) {
            this.startTime = startTime;
            this.totalSeconds = countSeconds;
            this.blinkOn = true;
            this.stopped = false;
        }

        /**
         * Pending messages stay in the queue; the stopped flag makes the next one return without
         * rescheduling.
         */
        public void stop() {
            stopped = true;
            startTime = 0L;
            totalSeconds = 0L;
            blinkOn = true;
        }
    }

}
