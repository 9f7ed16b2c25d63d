// Stand-in for the download manager SDK.
package com.baidu.down.request.taskmanager;

import android.content.Context;

public class TaskFacade {

    private static TaskFacade instance;

    private final BinaryTaskMng binaryTaskMng = new BinaryTaskMng();

    public static synchronized TaskFacade getInstance(Context context) {
        if (instance == null) {
            instance = new TaskFacade();
        }
        return instance;
    }

    public BinaryTaskMng getBinaryTaskMng() {
        return binaryTaskMng;
    }
}
