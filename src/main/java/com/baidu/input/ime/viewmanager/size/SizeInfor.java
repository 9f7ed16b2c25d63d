/*
 * Holds a view's width, height and visible rectangle; copyFrom overwrites them in place, reusing
 * the same Rect object.
 */
package com.baidu.input.ime.viewmanager.size;

import android.graphics.Rect;

public class SizeInfor {
    private int viewWidth;
    private int viewHeight;
    private Rect visibleRect;

    public SizeInfor(int width, int height, Rect rect) {
        viewWidth = width;
        viewHeight = height;
        // Copies the rect, so later changes to the caller's Rect do not alter this one.
        visibleRect = new Rect(rect);
    }

    public SizeInfor() {
        visibleRect = new Rect();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public Rect getVisibleRect() {
        return visibleRect;
    }

    public void copyFrom(SizeInfor infor) {
        if (infor != null) {
            this.viewWidth = infor.viewWidth;
            this.viewHeight = infor.viewHeight;
            if (infor.visibleRect != null) {
                // A null source rect clears this one to empty rather than keeping the old bounds;
                // a null infor changes nothing.
                this.visibleRect.set(infor.visibleRect);
            } else {
                this.visibleRect.set(0, 0, 0, 0);
            }
        }
    }
}
