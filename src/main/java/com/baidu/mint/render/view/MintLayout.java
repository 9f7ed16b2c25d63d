/*
 * FrameLayout that draws its background color, borders and corner radii through a
 * MintViewBackgroundDrawable created on first use. The first border, radius, style or nonzero
 * color call creates that drawable and puts it beneath any existing background in a LayerDrawable.
 * A later setBackground call keeps it as the bottom layer only while it is still the view's whole
 * background. Measuring takes the MeasureSpec sizes as given, and onLayout is empty, so
 * FrameLayout does not place children here.
 */
package com.baidu.mint.render.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.LayoutUtil;

public class MintLayout extends FrameLayout {
    /**
     * 0 for left-to-right, 1 for right-to-left, from LayoutUtil.isRtl; it is passed on to the
     * border drawable.
     */
    private int mLayoutDirection;
    /**
     * Null until getOrCreateReactViewBackground first runs; nothing in this class clears it
     * afterwards.
     */
    private MintViewBackgroundDrawable viewBackground;

    public MintLayout(Context context) {
        super(context);
    }

    public MintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void setBackground(Drawable background) {
        Drawable drawable = getBackground();
        // Layers only when the current background is the border drawable itself. After one
        // layering the background is a LayerDrawable, so the next call replaces the whole
        // background, although viewBackground stays set.
        if (viewBackground == null || drawable != viewBackground) {
            super.setBackground(background);
        } else {
            applyLayeredBackground(background);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundDrawable(Drawable drawable) {
        Drawable background = getBackground();
        if (viewBackground == null || background != viewBackground) {
            super.setBackgroundDrawable(drawable);
        } else {
            applyLayeredBackground(drawable);
        }
    }

    /**
     * Clears, then sets two layers with the border drawable drawn first. For example,
     * setBackgroundColor(red) followed by setBackground(image) draws red under the image.
     */
    private void applyLayeredBackground(Drawable drawable) {
        super.setBackgroundDrawable(null);
        super.setBackgroundDrawable(new LayerDrawable(new Drawable[]{viewBackground, drawable}));
        // Layout direction is resolved only on API 17 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mLayoutDirection = LayoutUtil.getInstance().isRtl(getContext()) ? 1 : 0;
            viewBackground.setResolvedLayoutDirection(mLayoutDirection);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Color 0 with no border drawable yet is ignored, so clearing the color never creates one.
        // Any other color goes to the drawable and never to FrameLayout's own setBackgroundColor.
        if (color != 0 || this.viewBackground != null) {
            getOrCreateReactViewBackground().setColor(color);
        }
    }

    private void setBackgroundCompat(Drawable drawable) {
        // JELLY_BEAN added setBackground. Older versions need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(drawable);
        } else {
            super.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Runs its setup once. With an existing image background, the view ends up with a
     * LayerDrawable of [border drawable, image]; with none, the border drawable alone.
     */
    private MintViewBackgroundDrawable getOrCreateReactViewBackground() {
        if (this.viewBackground == null) {
            this.viewBackground = new MintViewBackgroundDrawable(getContext());
            Drawable backgroundDrawable = getBackground();
            setBackgroundCompat(null);
            if (backgroundDrawable == null) {
                setBackgroundCompat(this.viewBackground);
            } else {
                setBackgroundCompat(new LayerDrawable(new Drawable[]{this.viewBackground, backgroundDrawable}));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.mLayoutDirection = LayoutUtil.getInstance().isRtl(getContext()) ? 1 : 0;
                this.viewBackground.setResolvedLayoutDirection(this.mLayoutDirection);
            }
        }
        return this.viewBackground;
    }

    /**
     * Forwards position and widthInDp unchanged, creating the border drawable if it is missing.
     */
    public void setBorderWidth(int position, float widthInDp) {
        getOrCreateReactViewBackground().setBorderWidth(position, widthInDp);
    }

    /**
     * The color arrives as a float and is forwarded with alpha unchanged.
     */
    public void setBorderColor(int position, float color, float alpha) {
        getOrCreateReactViewBackground().setBorderColor(position, color, alpha);
    }

    public void setBorderRadius(float borderRadius) {
        MintViewBackgroundDrawable backgroundDrawable = getOrCreateReactViewBackground();
        backgroundDrawable.setRadius(borderRadius);
        // On API 12–17, rounded corners switch to a software layer, otherwise a hardware one.
        // The type is set only when it differs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int layerType = backgroundDrawable.hasRoundedBorders() ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE;
            if (layerType != getLayerType()) {
                setLayerType(layerType, null);
            }
        }
    }

    /**
     * Sets only the corner at position, then applies the same API 12–17 layer-type rule as
     * setBorderRadius(float).
     */
    public void setBorderRadius(float borderRadius, int position) {
        MintViewBackgroundDrawable backgroundDrawable = getOrCreateReactViewBackground();
        backgroundDrawable.setCornerRadius(borderRadius, position);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int layerType = backgroundDrawable.hasRoundedBorders() ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE;
            if (layerType != getLayerType()) {
                setLayerType(layerType, null);
            }
        }
    }

    public void setBorderStyle(String style) {
        getOrCreateReactViewBackground().setBorderStyle(style);
    }
}
