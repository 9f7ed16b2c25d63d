package com.baidu.input.ime.floatmode;

import android.graphics.Paint;

/**
 * Text paint of the keyboard views: in float mode every color and alpha set on it is drawn with
 * the float keyboard's opacity, except while the keyboard is touched, when it is opaque.
 */
public class FloatPaint extends Paint {

    private static int sOpacity = 0xff;

    public FloatPaint() {
        super(ANTI_ALIAS_FLAG);
    }

    /**
     * Reads the opacity of the float keyboard again.
     */
    public static void refresh() {
        sOpacity = FloatModeManager.getAlpha();
    }

    public static void onFloatShow() {
        refresh();
    }

    public static void onFloatDismiss() {
        resetOpacity();
    }

    public static void resetOpacity() {
        sOpacity = 0xff;
    }

    /**
     * A touch on the keyboard makes it opaque until the next touch outside it.
     */
    public static void onTouch() {
        sOpacity = 0xff;
    }

    public static void dismissOutside() {
        refresh();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        setAlpha(color >>> 24);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha * sOpacity / 0xff);
    }
}
