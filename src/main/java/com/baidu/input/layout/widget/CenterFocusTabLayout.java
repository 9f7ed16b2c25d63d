/*
 * Tab layout that pads its tab strip by half its own width, minus half the first or last tab's
 * width, so the end tabs can scroll to the centre. On its first layout that has tabs, it scrolls
 * so the middle tab sits at the centre.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.ViewCompat;

public class CenterFocusTabLayout extends TabLayout{

    public CenterFocusTabLayout(Context context) {
        this(context, null);
    }

    public CenterFocusTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterFocusTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ViewGroup tabStrip;

    private boolean initialScrollDone;

    void init() {
        // Takes the layout's first child as the tab strip; it is read on every layout.
        tabStrip = (ViewGroup) getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (tabStrip.getChildCount() == 0) {
            return;
        }
        View firstTab = tabStrip.getChildAt(0);
        View lastTab = tabStrip.getChildAt(tabStrip.getChildCount() - 1);
        View middleTab = tabStrip.getChildAt(tabStrip.getChildCount() / 2);

        int selectedMiddle = getWidth() / 2;

        // Example: width 1000 and a first tab 200 wide give start padding 500 - 100 = 400, placing
        // that tab's centre at 500 when unscrolled.
        ViewCompat.setPaddingRelative(tabStrip, selectedMiddle - firstTab.getWidth() / 2, 0, selectedMiddle - lastTab.getWidth() / 2, 0);

        int middleFocus = middleTab.getLeft() + middleTab.getWidth() / 2;
        int firstFocus = firstTab.getLeft() + firstTab.getWidth() / 2;

        // Scrolls by the distance between the first and middle tab centres, which centres the
        // middle tab. This happens only once, so later layouts do not undo the user's scrolling.
        if (!initialScrollDone) {
            setScrollX(middleFocus - firstFocus);
            initialScrollDone = true;
        }
    }
}
