/*
 * Tracks up to two touch points from Android MotionEvents on top of SinglePointerHandler.
 * onPointerDown folds the action into plain down or up, counts pointers and records the down
 * positions. onPointerMove then fills movePoints, using the moved flag from the last down event to
 * decide whether a second point exists. An unused second slot is zeroed instead of left stale.
 */
package com.baidu.input.ime;

import android.graphics.Point;
import android.view.MotionEvent;

public final class MulitPointerHandler extends SinglePointerHandler {
    public MulitPointerHandler() {
        this.maxPoints = 2;
        downPoints = new Point[maxPoints];
        movePoints = new Point[maxPoints];
        for (int i = 0; i < maxPoints; i++) {
            downPoints[i] = new Point();
            movePoints[i] = new Point();
        }
        // reset() runs only after both point arrays are allocated above.
        reset();
    }

    @Override
    public final void onPointerDown(MotionEvent event) {
        this.action = event.getAction();
        // The pointer index from the action's high bits plus one: a second finger going down
        // (index 1) gives 2.
        this.activePointers
                = 1 + ((this.action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Pointer-down and pointer-up are folded into plain down and up; other actions such as
        // move or cancel keep their masked value.
        this.action &= MotionEvent.ACTION_MASK;
        switch (this.action) {
            case MotionEvent.ACTION_DOWN:
                this.action = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.action = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                this.action = MotionEvent.ACTION_UP;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.action = MotionEvent.ACTION_UP;
                break;
        }
        this.pointCount = event.getPointerCount();
        // moved means more than one pointer was present at the last down, which tells
        // onPointerMove that getX(1) is available.
        this.moved = this.pointCount > 1;
        this.downPoints[0].x = (int) event.getX();
        this.downPoints[0].y = (int) event.getY();
        this.downPoints[1].x = this.moved
                ? (int) event.getX(1) : 0;
        this.downPoints[1].y = this.moved
                ? (int) event.getY(1) : 0;
    }

    @Override
    public void onPointerMove(MotionEvent event) {
        int idx = event.getAction() & MotionEvent.ACTION_MASK;
        int idx2 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // On the multi-touch path a lifting pointer leaves the remaining pointer in slot 0 and
        // clears slot 1.
        if (this.moved) {
            if (idx == MotionEvent.ACTION_UP || idx == MotionEvent.ACTION_POINTER_UP) {
                // If pointer 0 lifted, pointer 1 is kept; otherwise getX() reads pointer 0, which
                // is kept.
                if (idx2 == 0) {
                    this.movePoints[0].x
                            = (int) event.getX(1);
                    this.movePoints[0].y
                            = (int) event.getY(1);
                } else {
                    this.movePoints[0].x
                            = (int) event.getX();
                    this.movePoints[0].y
                            = (int) event.getY();
                }
                this.movePoints[1].x = 0;
                this.movePoints[1].y = 0;
            } else {
                this.movePoints[0].x
                        = (int) event.getX();
                this.movePoints[0].y
                        = (int) event.getY();
                this.movePoints[1].x
                        = (int) event.getX(1);
                this.movePoints[1].y
                        = (int) event.getY(1);
            }
        } else {
            this.movePoints[0].x = (int) event.getX();
            this.movePoints[0].y = (int) event.getY();
            this.movePoints[1].x = 0;
            this.movePoints[1].y = 0;
        }
    }
}
