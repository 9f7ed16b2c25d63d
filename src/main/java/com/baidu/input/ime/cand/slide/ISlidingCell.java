package com.baidu.input.ime.cand.slide;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 滑动view的cell
 */
public interface ISlidingCell {
    /**
     * 每次draw之前先执行一次的layout
     *
     * @param start 开始的index
     * @return 结束的index
     */
    int layoutCell(int start);

    /**
     * 真正的绘制
     *
     * @param top    绘制的起始坐标
     */
    void draw(Canvas canvas, Paint paint, int left, int top);

    /**
     * 点击某个项之后，让状态变为被点击状态
     */
    void setPressed(boolean pressed);

    /**
     * 获取当前cell开始地址
     */
    int getStart();

    /**
     * 获取当前cell结束地址
     */
    int getEnd();

}
