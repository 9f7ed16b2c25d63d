package com.baidu.input.ai.gesture;

import android.view.MotionEvent;

/**
 * Receives the gestures that AiGestureHelper recognizes on its view.
 */
public interface AiGestureCallback {
    void onDoubleTap(MotionEvent event);

    /**
     * One step of a scroll; the sign tells the direction. True when the step was used.
     */
    boolean onScrollStep(int count);
}
