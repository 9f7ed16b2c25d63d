package com.baidu.input.meeting.poll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollingTaskTest {

    @Test
    public void pollsAgainAfterEachPollUntilThePendingBatchIsSent() {
        final int[] polls = {0};
        PollingTask task = new PollingTask();
        task.setHandler(new Handler(Looper.getMainLooper())).setExecutor(t -> {
            polls[0]++;
            t.scheduleNext();
        });

        task.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, polls[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, polls[0]);

        task.stopAfterPending();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, polls[0]);

        task.start();
        shadowOf(Looper.getMainLooper()).idle();
        task.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(6, polls[0]);
    }

    @Test
    public void aPollStillRunningWhenTheNoteFinishesIsFollowedByOneMore() {
        final int[] polls = {0};
        PollingTask task = new PollingTask();
        // each poll's request is still out when the executor returns; it ends later
        task.setHandler(new Handler(Looper.getMainLooper())).setExecutor(t -> polls[0]++);

        task.start();
        shadowOf(Looper.getMainLooper()).idle();
        task.stopAfterPending();
        task.scheduleNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, polls[0]);

        task.scheduleNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, polls[0]);
    }
}
