/*
 * Draws the close button for smart replies in the candidate bar. The icon is decoded once, reduced
 * to its alpha mask and tinted with a LightingColorFilter: the theme color when unselected, the
 * candidate handler's pressed color when selected. updateColors sets those colors, and each filter
 * is rebuilt only when its color changes.
 */
package com.baidu.input.ime.smartreply;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.ThemeColors;
import com.baidu.BitmapDrawHelper;
import com.baidu.input.R;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.Global;

public class SmartReplyCandHelper {
    private Bitmap closeIcon;
    private int normalColor;
    private int lastNormalColor;
    private int pressedColor;
    private int lastPressedColor;
    private LightingColorFilter normalFilter;
    private LightingColorFilter pressedFilter;

    /**
     * A null handler leaves the previous colors in place.
     */
    public void updateColors(CandHandler candHandler) {
        if (candHandler != null) {
            normalColor = ThemeColors.computePressedColor();
            pressedColor = candHandler.pressedColor;
        }
    }

    public void drawCloseButton(Canvas canvas, Paint paint, Rect bound, StyleParam cp1,
                                 boolean selected) {
        // extractAlpha keeps only the alpha channel, so the lighting filter's add color alone
        // decides the icon color.
        if (closeIcon == null) {
            closeIcon = BitmapFactory.decodeResource(Global.imeService.getResources(),
                    R.drawable.icon_close_cand_normal);
            if (closeIcon != null) {
                closeIcon = closeIcon.extractAlpha();
            }
        }
        LightingColorFilter lightingColorFilter;
        if (!selected) {
            // The filter is recreated only when the color differs from the one it was last built
            // with.
            if (lastNormalColor != normalColor) {
                lastNormalColor = normalColor;
                normalFilter = new LightingColorFilter(0, lastNormalColor);
            }
            lightingColorFilter = normalFilter;
        } else {
            if (lastPressedColor != pressedColor) {
                lastPressedColor = pressedColor;
                pressedFilter = new LightingColorFilter(0, lastPressedColor);
            }
            lightingColorFilter = pressedFilter;
        }
        if (selected && cp1 != null) {
            cp1.drawState(canvas, paint, bound, FacadeState.PRESSED, (byte) 0);
        }
        // The caller's color filter is saved here and restored after drawing.
        ColorFilter historyColorFilter = paint.getColorFilter();

        // Inset of 1 × screenScale pixels on each side.
        int halfMargin = (int) (1 * Global.screenScale);
        paint.setColorFilter(lightingColorFilter);
        // At base scale the icon is centered in the inset bound. Otherwise bound is resized in
        // place to the icon size times screenScale/baseScale around its center; for example, a 40
        // px icon at ratio 1.5 becomes 60 px before the inset.
        if (Global.baseScale == Global.screenScale) {
            bound.inset(halfMargin, halfMargin);
            BitmapDrawHelper.drawBitmapCentered(canvas, bound, closeIcon, paint);
        } else {
            int centerX = bound.centerX();
            int centerY = bound.centerY();
            int bitmapWidth = (int) ((float) closeIcon.getWidth() * Global.screenScale / Global.baseScale);
            int bitmapHeight = (int) ((float) closeIcon.getHeight() * Global.screenScale / Global.baseScale);
            bound.left = centerX - (bitmapWidth >> 1);
            bound.top = centerY - (bitmapHeight >> 1);
            bound.right = bound.left + bitmapWidth;
            bound.bottom = bound.top + bitmapHeight;
            bound.inset(halfMargin, halfMargin);
            canvas.drawBitmap(closeIcon, null, bound, paint);
        }
        paint.setColorFilter(historyColorFilter);
    }
}
