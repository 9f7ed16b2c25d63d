/*
 * Base for queue entries; each subclass sets taskType in its constructor, and the renderer
 * switches on it.
 */
package com.baidu;

import com.carelife.handwriter.task.HandWriteTaskType;

public class HandWriteTask {

    protected HandWriteTaskType taskType;

    public HandWriteTaskType getTaskType() {
        return taskType;
    }

}
