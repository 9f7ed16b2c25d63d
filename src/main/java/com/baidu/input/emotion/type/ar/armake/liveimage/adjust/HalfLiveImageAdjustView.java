/*
 * Adjust view whose gesture area size comes from setWidth and setHeight rather than fixed values;
 * both start at 0 and must be set before onCreate, which reads them once.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage.adjust;

import android.content.Context;

public class HalfLiveImageAdjustView extends LiveImageAdjustView{
    private int height;
    private int width;

    public HalfLiveImageAdjustView(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getHeight() {
        return height;
    }

    @Override
    protected int getWidth() {
        return width;
    }

    public void setWidth(int w){
        this.width=w;
    }

    public void setHeight(int h){
        this.height=h;
    }
}
