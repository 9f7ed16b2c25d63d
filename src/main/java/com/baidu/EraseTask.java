/*
 * Singleton queue entry tagged ERASE_TASK that asks the renderer to clear its drawing buffer; one
 * shared instance serves every request.
 */
package com.baidu;

import com.carelife.handwriter.task.HandWriteTaskType;

public class EraseTask extends HandWriteTask {

    private static final EraseTask INSTANCE = new EraseTask();
    
    private EraseTask() {
        taskType = HandWriteTaskType.ERASE_TASK;
    }
    
    public static EraseTask getInstance() {
        return INSTANCE;
    }

}
