/*
 * Frame that hosts the candidates view and trims its own height when the current candidate state
 * supports floating. In non-fullscreen mode, onMeasure keeps the width but lowers the measured
 * height. It subtracts 1 in float mode and the keymap view manager's bottom padding otherwise.
 * onLayout records how much height the tallest child leaves free, and getInsets reports it only
 * while the state supports floating and a child exists.
 */
package com.baidu.input.ime.keymap;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.input.ime.searchservice.frame.ICandState;
import com.baidu.input.pub.Global;

public class CandFrameAgent extends FrameLayout {

    public CandFrameAgent(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ICandState currentState = Global.imeService.getCurentState();
        if (currentState != null && currentState.isFloatSupported()) {
            if (!Global.imeService.isFullscreenMode()) {
                // Example: a height spec of 300 with bottom padding 20 measures 280; in float mode
                // the same spec measures 299.
                int cmh = Global.isFloatMode() ? MeasureSpec.getSize(heightMeasureSpec) - 1
                        : MeasureSpec.getSize(heightMeasureSpec)
                        - Global.imeService.getKeymapViewManager().getBottomPadding();
                this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cmh);
            }
        }
    }

    private int insets;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Computed after super.onLayout has sized the children. Example: a frame 280 high whose
        // tallest child is 200 gives insets of 80.
        insets = (bottom - top) - getChildrenHeight();
    }

    private int getChildrenHeight() {
        final int count = getChildCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            int childHeight = getChildAt(i).getHeight();
            if (height < childHeight) {
                height = childHeight;
            }
        }
        return height;
    }

    public int getInsets() {
        final ICandState currentState = Global.imeService.getCurentState();
        if (currentState != null && currentState.isFloatSupported() && getChildCount() > 0) {
            return insets;
        }
        return 0;
    }

    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
    }

    public void setCandidatesView(View view) {
        // Any previous view is dropped, so the frame holds at most one child, which fills it and
        // has bottom gravity.
        removeAllViews();
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

}
