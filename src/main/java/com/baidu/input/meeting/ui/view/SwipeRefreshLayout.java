package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the note list; it refreshes as the support library's does.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
