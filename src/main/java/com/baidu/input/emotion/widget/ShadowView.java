/*
 * An ImageView that, when ImePref.nightMode is on, draws a translucent black overlay. It never
 * consumes touches, so events stay with the parent rather than being handled here.
 */
package com.baidu.input.emotion.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;

/**
 * 半透明遮罩视图，不处理触摸事件
 */

public class ShadowView extends ImageView {

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The overlay is picked once, at construction. When ImePref.nightMode is off, no drawable
        // is set and the view shows nothing.
        if (ImePref.nightMode) {
            // The darker 0x7f alpha applies only when the config reports night mode and
            // KeymapLoader.themeType is 0. Every other case gets the lighter 0x55 alpha.
            if (ServiceLocator3.getConfig().isNightMode()
                    && KeymapLoader.themeType == 0) {
                setImageDrawable(new ColorDrawable(0x7f000000));
            } else {
                setImageDrawable(new ColorDrawable(0x55000000));
            }
        }
    }

    /**
     * Returning false reports the event as unhandled, so neither this view nor its listeners take
     * the gesture and the parent may offer it elsewhere.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
