package com.baidu;

/**
 * Told when a handwriting stroke starts and when it ends.
 */
public interface HandWriteListener {
    void onWriteStart();

    void onWriteEnd();
}
