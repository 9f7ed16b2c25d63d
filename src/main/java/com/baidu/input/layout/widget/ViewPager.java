package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the app's screens; it pages as the support library's pager does.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
