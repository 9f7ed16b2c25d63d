package com.baidu.input.ime.smartreply;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * The smart reply row drawn inside the candidate bar, which hands it its canvas and touches.
 */
public interface ISmartReplyBar {
    void draw(Canvas canvas);

    boolean onTouchEvent(MotionEvent event);
}
