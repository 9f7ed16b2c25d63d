/*
 * Full-width variant of the adjust view: the gesture area fills the parent horizontally and is
 * three quarters of Global.screenWidth tall, and the root gets a white background.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage.adjust;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.baidu.input.emotion.util.Global;

public class FullLiveImageAdjustView extends LiveImageAdjustView{
    public FullLiveImageAdjustView(Context mContext) {
        super(mContext);
    }

    @Override
    public void onCreate() {
        // Must run first, because getView returns null until the base class has inflated the root.
        super.onCreate();
        getView().setBackgroundColor(Color.WHITE);
    }

    @Override
    protected int getHeight() {
        return Global.screenWidth * 3 / 4;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
