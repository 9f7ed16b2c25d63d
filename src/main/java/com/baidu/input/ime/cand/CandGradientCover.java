/*
 * Builds a vertical gradient from a nearly transparent copy of the cached background color down to
 * the solid color, and paints it into whatever rectangle draw is given. init creates the drawable
 * only once, so a new color takes effect only after reset clears it; while no drawable exists,
 * drawing does nothing.
 */
package com.baidu.input.ime.cand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.baidu.ThemeColors;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class CandGradientCover {
    private GradientDrawable gradient;

    public void init(boolean followNightMode) {
        if ((SkinStatus.isInputSkinVisible()) || (!KeymapLoader.customSkinEnabled)) {
            return;
        }
        int i = ThemeColors.getCachedBgColor();
        if ((followNightMode) && (ImePref.nightMode)) {
            i = GraphicsLibrary.changeToNightMode(i);
        }
        if (this.gradient == null) {
            // The mask keeps the RGB but cuts alpha to at most 0x19, so an opaque background gives
            // a top alpha of 25 out of 255.
            int[] arrayOfInt = {i & 0x19FFFFFF, i};
            this.gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, arrayOfInt);
            this.gradient.setSize(Global.secondShort - Global.coolDownShort, Global.candBarHeight);
        }
    }

    public void draw(Canvas canvas, Rect rect) {
        drawInRect(canvas, rect.left, rect.top, rect.right, rect.bottom);
    }

    public void drawInRect(Canvas canvas, int left, int top, int right, int bottom) {
        if (this.gradient != null) {
            this.gradient.setBounds(left, top, right, bottom);
            this.gradient.draw(canvas);
        }
    }

    public void reset() {
        this.gradient = null;
    }
}
