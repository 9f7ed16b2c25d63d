/*
 * Wraps any click listener so that it fires only while the doClick flag is true, which lets
 * callers turn clicks off through setDoClick without removing the listener. The flag starts true
 * and is read at click time, so changing it also affects a listener that is already set.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TopRelativeLayout extends RelativeLayout {

    private boolean doClick = true;

    public TopRelativeLayout(Context context) {
        super(context);
    }

    public TopRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // A null listener still installs this wrapper, which then ignores every click.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doClick && l != null) {
                    l.onClick(v);
                }
            }
        });
    }

    public void setDoClick(boolean enableClick) {
        this.doClick = enableClick;
    }

    public boolean canDoClick() {
        return doClick;
    }
}
