package com.baidu.input.ime.handwriting.modified;

/**
 * Callback for changes in drawing state. The int values are not limited here.
 */
public interface IHwDrawStateChangeListener {
    /**
     * 手写状态改变监听
     * @param state 状态
     */
    void onDrawStateChanged(int state);
}
