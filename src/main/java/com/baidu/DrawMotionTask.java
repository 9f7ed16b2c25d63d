/*
 * Queue entry that carries one touch event to the GL thread, tagged DRAW_MOTION_EVENT_TASK so the
 * renderer batches it with neighbouring draw entries; a null event is skipped.
 */
package com.baidu;

import android.view.MotionEvent;

import com.carelife.handwriter.task.HandWriteTaskType;

public class DrawMotionTask extends HandWriteTask {

    private static final DrawMotionTask EMPTY = new DrawMotionTask(null);

    private MotionEvent event;

    public DrawMotionTask(MotionEvent event) {
        taskType = HandWriteTaskType.DRAW_MOTION_EVENT_TASK;
        this.event = event;
    }

    public MotionEvent getEvent() {
        return event;
    }

}
