/*
 * Adds recognition scheduling, canvas clearing and event feeding, which HandWritingEventHandler
 * calls on its view.
 */
package com.baidu.input.ime.handwriting.modified;

import android.view.MotionEvent;

import com.baidu.input.ime.handwriting.IHandWritingView;

public interface IModifiedHandWritingView extends IHandWritingView {
    boolean scheduleRecognize(long delayMs);

    boolean clearCanvas();

    void feedEvent(MotionEvent event);
}
