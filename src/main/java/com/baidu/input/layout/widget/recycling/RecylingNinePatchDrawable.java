package com.baidu.input.layout.widget.recycling;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

public class RecylingNinePatchDrawable extends NinePatchDrawable {
    private final RecycleCounter counter;

    public RecylingNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        super(bitmap, chunk, padding, srcName);
        counter = new RecycleCounter(bitmap);
    }

    public void setIsDisplayed(boolean displayed) {
        counter.setIsDisplayed(displayed);
    }

    public void setIsCached(boolean cached) {
        counter.setIsCached(cached);
    }
}
