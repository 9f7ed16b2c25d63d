/*
 * Finishes the note screen after a long idle stretch. A one-thread scheduler ticks every 3 seconds
 * after a 2 second delay, counting ticks and clearing the count whenever NoteActivity is the top
 * activity. Once the count passes 100, it posts to the main thread to stop itself and ask the
 * activity to finish its recording note. The scheduler and task are static, so building a new
 * instance cancels the previous instance's timer.
 */
package com.baidu.input.meeting;

import android.os.Handler;
import android.os.Looper;

import com.baidu.WindowUtils;
import com.baidu.input.meeting.ui.activity.NoteActivity;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MeetingKiller {
    private static ScheduledExecutorService scheduler;
    private static TimerTask idleCheckTask;

    private Handler handler = new Handler(Looper.getMainLooper());
    private NoteActivity noteActivity;

    private volatile int idleCount = 0;

    public MeetingKiller(NoteActivity noteActivity) {
        this.noteActivity = noteActivity;
        stop();
        scheduler = Executors.newScheduledThreadPool(1);
        idleCheckTask = new TimerTask() {
            @Override
            public void run() {
                idleCount++;
                resetIdleCountIfForeground();

                // This needs 101 ticks in a row without the activity on top; the first tick comes
                // at 2 s, so it fires at the earliest about 302 s after init.
                if (idleCount > 100) {
                    finishOnMainThread();
                }
            }
        };
    }

    /**
     * Call this after construction and before stop, since stop clears the static scheduler.
     */
    public void init() {
        startTimer();
    }

    private void startTimer() {
        scheduler.scheduleAtFixedRate(idleCheckTask, 2, 3, TimeUnit.SECONDS);
    }

    public void resetIdleCountIfForeground() {
        if (WindowUtils.isTopActivity(NoteActivity.class.getName())) {
            idleCount = 0;
        }
    }

    public void stop() {
        if (idleCheckTask != null) {
            idleCheckTask.cancel();
        }
        idleCheckTask = null;
        if (scheduler != null) {
            scheduler.shutdown();
        }

        scheduler = null;
    }

    private void finishOnMainThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop();
                noteActivity.tryFinishNoteUnderRecording();
            }
        });
    }
}
