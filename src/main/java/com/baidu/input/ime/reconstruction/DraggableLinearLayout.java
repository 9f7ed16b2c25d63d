/*
 * Stacks two children vertically: the first fills the height left above a bar, and the second is
 * the bar itself, pinned to the bottom with the height from DraggableManager.getBarHeight().
 * onMeasure and onLayout both use that same split, so the children's measured and laid-out sizes
 * agree.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DraggableLinearLayout extends ViewGroup{
    public DraggableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLinearLayout(Context context) {
        super(context);
    }

    public DraggableLinearLayout(Context context, DraggableManager mManager) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With fewer than two children nothing is measured or placed, and children past the second
        // are ignored. Example: a height of 600 at density 2 gives a 78-pixel bar, so the first
        // child gets 522 pixels and the bar spans 522 to 600.
        if (getChildCount() >= 2) {
            View panelRoot = getChildAt(0);
            panelRoot.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    heightSize - DraggableManager.getBarHeight(), MeasureSpec.EXACTLY));

            View motionRoot = getChildAt(1);
            motionRoot.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    DraggableManager.getBarHeight(), MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() >= 2) {
            View mainView = getChildAt(0);
            mainView.layout(0, 0, r - l, b - t - DraggableManager.getBarHeight());

            View menuView = getChildAt(1);
            menuView.layout(0, b- t - DraggableManager.getBarHeight(), r - l, b - t);
        }
    }
}
