// Stand-in for the handwriting view library.
package com.carelife.handwriter.task;

public enum HandWriteTaskType {
    DRAW_MOTION_EVENT_TASK, UP_MOTION_EVENT_TASK, ERASE_TASK
}
