/*
 * A ScrollView that behaves normally except that flings are slowed, so a flick barely coasts.
 */
package com.baidu.input.ime.searchservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NoFlingScrollView extends ScrollView {
    public NoFlingScrollView(Context context) {
        super(context);
    }

    public NoFlingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocityY) {
        // Integer division: 5000 px/s becomes 50, and any speed under 100 becomes 0.
        super.fling(velocityY / 100);
    }
}
