package com.baidu.mint.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * The background of a card layout: a fill colour, a border (width and colour per side, position 8
 * for all sides; solid, dashed or dotted) and rounded corners (one radius, or per corner: 0 top
 * left, 1 top right, 2 bottom right, 3 bottom left). Widths and radii are in dp.
 */
public class MintViewBackgroundDrawable extends Drawable {
    private static final int ALL = 8;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] borderWidths = new float[9];
    private final int[] borderColors = new int[9];
    private final float[] cornerRadii = new float[4];
    private float radius;
    private int color;
    private String borderStyle = "solid";
    private int layoutDirection;
    private int alpha = 255;

    public MintViewBackgroundDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        Arrays.fill(cornerRadii, Float.NaN);
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setBorderWidth(int position, float widthInDp) {
        borderWidths[position] = widthInDp;
        invalidateSelf();
    }

    /**
     * rgb holds the colour without alpha, alpha 0 to 255.
     */
    public void setBorderColor(int position, float rgb, float alpha) {
        borderColors[position] = ((int) alpha << 24) | ((int) rgb & 0x00ffffff);
        invalidateSelf();
    }

    public void setBorderStyle(String style) {
        borderStyle = style;
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setCornerRadius(float radius, int position) {
        cornerRadii[position] = radius;
        invalidateSelf();
    }

    public boolean hasRoundedBorders() {
        if (radius > 0) {
            return true;
        }
        for (float corner : cornerRadii) {
            if (corner > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 right to left, 0 left to right: the left and right corners swap sides.
     */
    public void setResolvedLayoutDirection(int layoutDirection) {
        this.layoutDirection = layoutDirection;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        float borderWidth = borderWidth() * density;
        RectF inner = new RectF(bounds);
        inner.inset(borderWidth / 2, borderWidth / 2);
        Path path = new Path();
        path.addRoundRect(inner, radii(), Path.Direction.CW);
        if (color != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(color);
            paint.setAlpha((paint.getColor() >>> 24) * alpha / 255);
            canvas.drawPath(path, paint);
        }
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColors[ALL] != 0 ? borderColors[ALL] : firstBorderColor());
            paint.setAlpha((paint.getColor() >>> 24) * alpha / 255);
            if ("dashed".equalsIgnoreCase(borderStyle)) {
                paint.setPathEffect(new DashPathEffect(new float[] {borderWidth * 3, borderWidth * 3}, 0));
            } else if ("dotted".equalsIgnoreCase(borderStyle)) {
                paint.setPathEffect(new DashPathEffect(new float[] {borderWidth, borderWidth}, 0));
            } else {
                paint.setPathEffect(null);
            }
            canvas.drawPath(path, paint);
        }
    }

    private float borderWidth() {
        float width = borderWidths[ALL];
        for (int i = 0; i < 4; i++) {
            width = Math.max(width, borderWidths[i]);
        }
        return width;
    }

    private int firstBorderColor() {
        for (int i = 0; i < 4; i++) {
            if (borderColors[i] != 0) {
                return borderColors[i];
            }
        }
        return 0xff000000;
    }

    private float[] radii() {
        float[] corners = new float[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = (Float.isNaN(cornerRadii[i]) ? radius : cornerRadii[i]) * density;
        }
        if (layoutDirection == 1) {
            corners = new float[] {corners[1], corners[0], corners[3], corners[2]};
        }
        return new float[] {corners[0], corners[0], corners[1], corners[1],
                corners[2], corners[2], corners[3], corners[3]};
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
