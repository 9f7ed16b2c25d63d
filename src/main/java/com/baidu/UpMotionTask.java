/*
 * Queue entry carrying the up event that finishes a stroke, tagged UP_MOTION_EVENT_TASK so the
 * renderer batches consecutive ups and may composite afterward.
 */
package com.baidu;

import android.view.MotionEvent;

import com.carelife.handwriter.task.HandWriteTaskType;

public class UpMotionTask extends HandWriteTask {

    private static final UpMotionTask EMPTY = new UpMotionTask(null);

    private MotionEvent event;

    public UpMotionTask(MotionEvent event) {
        taskType = HandWriteTaskType.UP_MOTION_EVENT_TASK;
        this.event = event;
    }
    
    public MotionEvent getEvent() {
        return event;
    }

}
