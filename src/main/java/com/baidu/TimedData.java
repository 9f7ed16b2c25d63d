package com.baidu;

/**
 * A snapshot of a cache's data together with the hour it was collected in.
 */
public class TimedData {
    private final long time;
    private final Object data;

    public TimedData(long time, Object data) {
        this.time = time;
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public Object getData() {
        return data;
    }
}
