package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Area of the note page that holds the hints laid over the result.
 */
public class HintAreaView extends FrameLayout {
    public HintAreaView(Context context) {
        super(context);
    }

    public HintAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
