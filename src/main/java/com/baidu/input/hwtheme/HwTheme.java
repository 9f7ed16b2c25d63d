package com.baidu.input.hwtheme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.baidu.input.common.utils.RomUtil;

/**
 * The system-following theme of EMUI devices: on those devices the keyboard's icons take the
 * theme's accent color.
 */
public final class HwTheme {
    public static final int ACCENT_COLOR = 0xFF00ACC1;

    private HwTheme() {
    }

    public static boolean isEnabled() {
        return RomUtil.isEmui();
    }

    public static boolean isHwTheme() {
        return isEnabled();
    }

    public static boolean isActive() {
        return isEnabled();
    }

    public static boolean isHwThemeOn() {
        return isEnabled();
    }

    public static boolean isHwThemeActive() {
        return isEnabled();
    }

    /**
     * Returns a copy of the bitmap painted in the accent color, its alpha kept.
     */
    public static Bitmap tintBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(ACCENT_COLOR, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    public static Bitmap tint(Bitmap src) {
        return tintBitmap(src);
    }

    /**
     * Tints the bitmap when the theme is on, else returns it as it is.
     */
    public static Bitmap adaptBitmap(Bitmap src) {
        return isEnabled() ? tintBitmap(src) : src;
    }

    public static Bitmap convertBitmap(Bitmap src) {
        return adaptBitmap(src);
    }
}
