package com.baidu.input.ime.reconstruction;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.pub.Global;

/**
 * The colours, paints and pressed background shared by every item of the logo menu. The fore
 * colour draws icons and labels, the stroke colour marks pressed and highlighted parts.
 */
public class MainParams {
    /**
     * Toggleable items are drawn at 40% of the paint's alpha.
     */
    private static final float TOGGLE_ALPHA = 0.4f;

    public ColorFilter iconColorFilter;
    private ColorFilter altColorFilter;
    private int backColor;
    private int foreColor;
    private int strokeColor;
    private int backgroundColor;
    private NinePatch pressedNinePatch;
    private boolean drawCircleBack;

    private final Paint iconPaint = new ImeBasePaint();
    private final Paint textPaint = new ImeBasePaint();
    private final Paint badgePaint = new ImeBasePaint();

    public MainParams() {
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Global.getScale() * 12);
        // The menu items draw their labels at their centre x.
        textPaint.setTextAlign(Paint.Align.CENTER);
        badgePaint.setAntiAlias(true);
        badgePaint.setFilterBitmap(true);
    }

    public void applyPaintStyle(Paint paint) {
        paint.setAntiAlias(true);
        paint.setTextSize(textPaint.getTextSize());
        paint.setColor(foreColor);
    }

    public void applyPaintColor(Paint paint) {
        paint.setColor(backColor);
    }

    public void applyPaintGlow(Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(foreColor);
        paint.setColorFilter(iconColorFilter);
    }

    public void applyTextStyle(Paint paint, IMenuIcon icon) {
        paint.setTextSize(textPaint.getTextSize());
        paint.setColor(foreColor);
        if (icon.isToggleable()) {
            paint.setAlpha((int) (Color.alpha(foreColor) * TOGGLE_ALPHA));
        }
    }

    public void applyIconStyle(Paint paint, IMenuIcon icon) {
        paint.setColor(foreColor);
        paint.setColorFilter(iconColorFilter);
        if (icon.isToggleable()) {
            paint.setAlpha((int) (Color.alpha(foreColor) * TOGGLE_ALPHA));
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        iconColorFilter = colorFilter;
        iconPaint.setColorFilter(colorFilter);
    }

    public void setAltColorFilter(ColorFilter colorFilter) {
        altColorFilter = colorFilter;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int color) {
        backColor = color;
    }

    public int getForeColor() {
        return foreColor;
    }

    public void setForeColor(int color) {
        foreColor = color;
        iconPaint.setColor(color);
        textPaint.setColor(color);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setNinePatch(NinePatch ninePatch) {
        pressedNinePatch = ninePatch;
    }

    public NinePatch getPressedNinePatch() {
        return pressedNinePatch;
    }

    public Drawable getBackDrawable() {
        return new ColorDrawable(backColor);
    }

    public void setDrawCircleBack(boolean drawCircleBack) {
        this.drawCircleBack = drawCircleBack;
    }

    public boolean shouldDrawCircle() {
        return drawCircleBack;
    }

    public Paint getIconPaint() {
        return iconPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getBadgePaint() {
        return badgePaint;
    }
}
