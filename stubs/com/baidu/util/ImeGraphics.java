// Stand-in for the native graphics helper of the input engine: night mode dims the colour
// channels by a fixed factor, day mode undoes it, and recolouring keeps each pixel's alpha.
package com.baidu.util;

import android.graphics.Bitmap;

public final class ImeGraphics {

    private static final float NIGHT_FACTOR = 0.6f;

    private ImeGraphics() {
    }

    public static int glSetNightColor(int color) {
        return scale(color, NIGHT_FACTOR);
    }

    public static int glSetDayColor(int color) {
        return scale(color, 1.0f / NIGHT_FACTOR);
    }

    public static void glChangeColor(int[] srcColor, int[] dstColor, int color) {
        int rgb = color & 0xFFFFFF;
        for (int i = 0; i < srcColor.length && i < dstColor.length; i++) {
            dstColor[i] = (srcColor[i] & 0xFF000000) | rgb;
        }
    }

    public static void glSetNight(Bitmap bitmap) {
        apply(bitmap, NIGHT_FACTOR);
    }

    public static void glSetToDayMode(Bitmap bitmap) {
        apply(bitmap, 1.0f / NIGHT_FACTOR);
    }

    private static void apply(Bitmap bitmap, float factor) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = scale(pixels[i], factor);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int scale(int color, float factor) {
        int r = Math.min(255, (int) (((color >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((color >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((color & 0xFF) * factor));
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
