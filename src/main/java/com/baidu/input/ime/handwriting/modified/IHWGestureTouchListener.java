/*
 * Routes handwriting touch events to a handler that can also report whether it is scrolling.
 */
package com.baidu.input.ime.handwriting.modified;

import android.view.MotionEvent;

public interface IHWGestureTouchListener {
    /**
     * 是否处于滑动模式
     */
    boolean isInScrollMode();

    /**
     * 事件分发
     */
    void onHWTouch(MotionEvent event);
}
