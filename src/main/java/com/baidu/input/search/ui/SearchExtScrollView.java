/*
 * A ScrollView that never intercepts touches landing above a line set with setPosition, so child
 * views in that area keep those gestures.
 */
package com.baidu.input.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SearchExtScrollView extends ScrollView {
    private int interceptY;

    public SearchExtScrollView(Context context) {
        super(context);
    }

    public SearchExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();

        // Subtracting the scroll offset moves the line up as the content scrolls. With interceptY
        // 300 and a scroll of 100, touches above y 200 are passed through.
        if (y < interceptY - getScrollY()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setPosition(int y) {
        interceptY = y;
    }
}
