package com.baidu.input.ime.smartreply;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One entry of the smart reply bar: how it is measured and drawn, and what a tap on it does
 * (onClick).
 */
public interface ISmartReplyContent {
    void onClick();

    boolean isVisible();

    int measureWidth(Paint paint, int margin);

    void draw(Canvas canvas, Paint paint, int left, int top, Rect drawRect, Rect reservedRect,
              int textPadding, int padding);

    String getContent();

    void reset();

    String getType();
}
