/*
 * Carries one upload request so it can be posted to a handler; when run, it starts the task with
 * command code 1, the data and the type.
 */
package com.baidu;

class UploadRunnable implements Runnable {
    final StatisticsUploadTask task;
    final byte[] data;
    final String type;

    UploadRunnable(StatisticsUploadTask task, byte[] data, String type) {
        this.task = task;
        this.data = data;
        this.type = type;
    }

    @Override
    public void run() {
        task.executeTask(1, data, type);
    }
}
