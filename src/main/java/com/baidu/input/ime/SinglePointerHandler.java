/*
 * Records the down, move and end coordinates of a single touch pointer and tests whether the move
 * has gone far enough from the down point. Each point array has one slot because maxPoints is 1.
 * The getters take 1-based indexes and return null outside 1 to the array length. Callers feed
 * MotionEvents to onPointerDown, onPointerMove and onPointerEnd. exceedsThreshold compares the
 * stored down and move points, and reset zeroes the down and move points but not the end points or
 * pointCount.
 */
package com.baidu.input.ime;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * 单点触屏处理
 */
public class SinglePointerHandler {
    /*
     * 当前协助处理的触点最大数目
     */
    public int maxPoints = 1;

    /**
     * Set to 1 by onPointerDown and to 0 by reset.
     */
    public int activePointers;

    /*
     * 触点个数
     */
    public int pointCount;

    /*
     * 最近一次按下事件的动作
     */
    public int action;

    /**
     * Set to false by onPointerDown and by reset. Nothing in this class sets it to true.
     */
    public boolean moved;

    /*
     * 当前按下的触点
     */
    protected Point[] downPoints = new Point[maxPoints];

    /*
     * 当前移动到了的触点
     */
    protected Point[] movePoints = new Point[maxPoints];

    /*
     * 松开的点
     */
    protected Point[] endPoints = new Point[maxPoints];

    public SinglePointerHandler() {
        // The single slot of each array must exist before reset and the pointer callbacks write
        // into it.
        downPoints[0] = new Point();
        movePoints[0] = new Point();
        endPoints[0] = new Point();
        reset();
    }

    public void onPointerDown(MotionEvent event) {
        // exceedsThreshold tests this stored value. It can only return true while the event last
        // passed here had action ACTION_MOVE, because only this method and reset change it.
        action = event.getAction();
        downPoints[0].x = (int) event.getX();
        downPoints[0].y = (int) event.getY();
        moved = false;
        activePointers = 1;
        pointCount = 1;
    }

    public void onPointerMove(MotionEvent event) {
        movePoints[0].x = (int) event.getX();
        movePoints[0].y = (int) event.getY();
    }

    public final void reset() {
        if (downPoints != null && movePoints != null) {
            for (int i = 0; i < downPoints.length; i++) {
                if (downPoints[i] != null && movePoints[i] != null) {
                    downPoints[i].x = 0;
                    downPoints[i].y = 0;
                    movePoints[i].x = 0;
                    movePoints[i].y = 0;
                }
            }
        }
        moved = false;
        action = 0;
        activePointers = 0;
    }

    public final boolean isInvalidIndex(int inputIndex) {
        // Valid indexes are 1 to maxPoints, so 0 and negative values are invalid.
        return inputIndex > maxPoints || inputIndex <= 0;
    }

    public final Point getDownPoint(int inputIndex) {
        Point p = null;
        if (downPoints != null && downPoints.length >= inputIndex
                && inputIndex > 0) {
            p = downPoints[inputIndex - 1];
        }
        return p;
    }

    public final Point getMovePoint(int inputIndex) {
        Point p = null;
        if (movePoints != null && movePoints.length >= inputIndex
                && inputIndex > 0) {
            p = movePoints[inputIndex - 1];
        }
        return p;
    }

    public final boolean exceedsThreshold(int threshold) {
        if (action == MotionEvent.ACTION_MOVE) {
            int x;
            int y;
            // Either axis alone is enough. Example: down (100,200), move (108,230), threshold 20
            // gives dx 8 and dy 30, so the result is true.
            for (int i = 1; i <= Math.min(maxPoints, pointCount); i++) {
                x = Math.abs(getDownPoint(i).x - getMovePoint(i).x);
                y = Math.abs(getDownPoint(i).y - getMovePoint(i).y);
                if (x >= threshold || y >= threshold) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Point getEndPoint(int idx) {
        // Uses the same 1-based index rule as getDownPoint and getMovePoint.
        return endPoints != null && endPoints.length >= idx && idx > 0 ? endPoints[idx - 1] : null;
    }

    public void onPointerEnd(MotionEvent ev) {
        endPoints[0].x = (int) ev.getX();
        endPoints[0].y = (int) ev.getY();
    }
}
