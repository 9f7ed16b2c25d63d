package com.baidu.input.ime.view;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drawing and touch target hosted by an InputContainerView, which forwards its view callbacks
 * here.
 */
public interface IInputView {

    void draw(Canvas canvas);

    void onDraw(Canvas canvas);

    boolean dispatchTouchEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onWindowVisibilityChanged(int visibility);

    View getView();

    default void onViewSizeChanged(int w, int h, int oldw, int oldh) {
    }
}
