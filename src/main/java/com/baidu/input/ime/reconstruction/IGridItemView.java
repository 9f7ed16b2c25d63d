/*
 * Base grid cell that passes every touch to a GestureDetector and acts as that detector's
 * listener. Only a single tap does anything here: it calls performClick on the cell's menu icon.
 * The other gesture callbacks do nothing, and subclasses override what they need.
 */
package com.baidu.input.ime.reconstruction;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;

public class IGridItemView extends ViewGroup implements GestureDetector.OnGestureListener {
    protected IMenuIcon menuIcon;
    protected GestureDetector gestureDetector;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (menuIcon != null) {
            menuIcon.performClick();
        }
        // Returning false reports the tap as not consumed to the detector, even after a click was
        // performed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the detector are dropped and true is still returned, so this cell keeps
        // receiving the whole gesture.
        try {
            gestureDetector.onTouchEvent(event);
        } catch (Exception e) {

        }
        return true;
    }

    protected IGridItemView() {
        super(null);
    }

}
