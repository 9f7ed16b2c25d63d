package com.baidu.input.layout.widget.custom;

import android.graphics.Canvas;
import android.view.View;

/**
 * What a CustomView hands on: its size, its drawing and its touches, in view coordinates.
 */
public interface ICustomViewDelegate {
    void setView(View view);

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void onDraw(Canvas canvas);

    boolean onTouchDown(int x, int y);

    boolean onTouchMove(int x, int y);

    boolean onTouchUp(int x, int y);

    boolean onTouchCancel(int x, int y);
}
