// Stand-in for the download manager SDK.
package com.baidu.down.request.taskmanager;

import java.util.ArrayList;
import java.util.List;

// Nothing is fetched: a started download is kept as pending.
public class BinaryTaskMng {

    private final List<TaskObserver> observers = new ArrayList<TaskObserver>();
    private final List<FileMsg> tasks = new ArrayList<FileMsg>();

    public void addObserver(TaskObserver observer) {
        observers.add(observer);
    }

    public void startDownload(FileMsg msg) {
        tasks.add(msg);
    }

    public void pauseDownload(String url, long id) {
    }

    public void pauseAllTask() {
    }

    public void release() {
        tasks.clear();
        observers.clear();
    }
}
