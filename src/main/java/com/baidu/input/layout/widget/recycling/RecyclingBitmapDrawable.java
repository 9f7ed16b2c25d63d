package com.baidu.input.layout.widget.recycling;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    private final RecycleCounter counter;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        counter = new RecycleCounter(bitmap);
    }

    public void setIsDisplayed(boolean displayed) {
        counter.setIsDisplayed(displayed);
    }

    public void setIsCached(boolean cached) {
        counter.setIsCached(cached);
    }
}
