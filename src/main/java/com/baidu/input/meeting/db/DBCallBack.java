package com.baidu.input.meeting.db;

/**
 * Receives the result of a note database task.
 */
public interface DBCallBack<T> {
    void onResult(T result);
}
