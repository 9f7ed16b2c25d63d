package com.baidu.input.layout.widget.recycling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that tells its recycling drawables when it shows them, so their bitmaps are freed
 * once no view shows them and no cache holds them.
 */
public class RecyclingImageView extends ImageView {
    private boolean clearDrawableAfterDetached = true;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClearDrawableAfterDetached(boolean clear) {
        clearDrawableAfterDetached = clear;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (clearDrawableAfterDetached) {
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        notifyDisplayed(drawable, true);
        notifyDisplayed(previous, false);
    }

    private static void notifyDisplayed(Drawable drawable, boolean displayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(displayed);
        } else if (drawable instanceof RecylingNinePatchDrawable) {
            ((RecylingNinePatchDrawable) drawable).setIsDisplayed(displayed);
        }
    }
}
