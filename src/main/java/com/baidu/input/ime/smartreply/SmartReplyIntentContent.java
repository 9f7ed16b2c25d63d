/*
 * Base class for smart-reply entries drawn as an optional icon followed by a text label; subclass
 * parsers fill in label, icon, intent and domain. measureWidth must run before draw, because it
 * rescales the icon to the candidate font size and computes iconOffset, and draw uses both. reset
 * recycles the icon bitmap.
 */
package com.baidu.input.ime.smartreply;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.DensityUtils2;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;

public abstract class SmartReplyIntentContent implements ISmartReplyContent {
    private final static float iconSpacing = DensityUtils2.dpToPx(7f); // 图标与文字的间距
    private final static float maxIconSize = DensityUtils2.dpToPx(16f);
    /**
     * Vertical offset of the icon inside the slot; measureWidth sets it and draw reads it.
     */
    private float iconOffset;
    String label;
    Bitmap icon;
    String intent;
    String domain;

    @Override
    public void draw(Canvas canvas, Paint paint, int xOffset, int yOffset, Rect dst, Rect bounds,
                     int leftMargin, int interval) {
        dst.set(bounds);
        dst.left += leftMargin;
        dst.right -= leftMargin;
        dst.offset(xOffset, yOffset);

        int x = bounds.left + leftMargin + xOffset;
        if (icon != null) {
            int y = (int) (yOffset + iconOffset);
            // extractAlpha keeps only the icon's shape, so it is painted in the paint's current
            // color like the label.
            canvas.drawBitmap(icon.extractAlpha(), x, y, paint);
            // The text baseline is centered as in the branch without an icon: with bounds height
            // 40 and interval 4, y is yOffset plus 22 minus textBaselineOffset.
            y = (int) (y - iconOffset) + ((bounds.height() + interval) >> 1) - Global.textBaselineOffset;
            // Text starts after the scaled icon plus the density-adjusted 7dp spacing.
            x = (int) (x + icon.getWidth() + Global.getDensity() / Global.baseScale * iconSpacing);
            canvas.drawText(label, x, y, paint);
        } else {
            int y = ((bounds.height() + interval) >> 1) - Global.textBaselineOffset + yOffset;
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    public int measureWidth(Paint paint, int expectWidth) {
        int measureWidth;
        if (icon != null) {
            int bitmapWidth = icon.getWidth();
            int bitmapHeight = icon.getHeight();
            float scale;
            CandParam param = Global.imeService.softKeyboardView.candHandler.candParam;
            if (param != null && param.loader != null && param.loader.getStyleParam() != null) {
                short index = param.loader.getStyleParam().imageId;
                StyleParam sp = KeymapLoader.rootCss.getStyle(index);
                if (sp != null) {
                    // scale is the font-size-adjusted text size divided by the style's base text
                    // size, using the slide variant when sliding is enabled; for a base of 40
                    // adjusted to 50, the icon grows by 1.25.
                    scale = (CandHandler.isSlideEnabled(param) ?
                            new AcgFontSizeSetting() : new ClassicFontSizeSetting()).adjustByFontSize(sp.textSize) * 1f / sp.textSize;
                } else {
                    scale = 1f;
                }
            } else {
                scale = 1f;
            }
            float expectIconHeight = scale * (Global.getDensity() / Global.baseScale * maxIconSize);
            if (expectWidth < expectIconHeight) {
                expectIconHeight = expectWidth;
            }
            // Centers the icon in a box of size expectWidth: with expectWidth 60 and an icon
            // height of 48, the offset is 6.
            iconOffset = (expectWidth - expectIconHeight) / 2;

            float ratio = expectIconHeight / bitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            // Replaces icon with a scaled copy whose height equals expectIconHeight, so the width
            // returned below and the bitmap drawn later both use the scaled size.
            icon = Bitmap.createBitmap(icon, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            measureWidth = (int) (paint.measureText(label) + icon.getWidth() + Global.getDensity() / Global.baseScale * iconSpacing);
        } else {
            measureWidth = (int) paint.measureText(label);
        }
        return measureWidth;
    }

    @Override
    public void reset() {
        // Avoids recycling twice; once recycled, the icon cannot be drawn again.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getType() {
        return domain + "_" + intent;
    }

    @Override
    public String getContent() {
        return label;
    }
}
