package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript, and a box blur in plain Java for where RenderScript fails.
 */
public final class BlurUtil {

    private BlurUtil() {
    }

    /**
     * RenderScript takes radii from 1 to 25; others are clamped. The result is a new bitmap.
     */
    public static Bitmap rsBlur(Context context, Bitmap bitmap, int radius) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            Allocation out = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(output);
        } finally {
            rs.destroy();
        }
        return output;
    }

    /**
     * Averages each pixel over a (2 * radius + 1) square, a row pass then a column pass. With
     * canReuseInBitmap a mutable source is blurred in place; otherwise a copy is.
     */
    public static Bitmap fastBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap target = canReuseInBitmap && bitmap.isMutable()
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return target;
        }
        int w = target.getWidth();
        int h = target.getHeight();
        int[] pixels = new int[w * h];
        int[] line = new int[Math.max(w, h)];
        target.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            boxBlur(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            boxBlur(pixels, x, w, h, radius, line);
        }
        target.setPixels(pixels, 0, w, 0, 0, w, h);
        return target;
    }

    private static void boxBlur(int[] pixels, int start, int step, int length, int radius,
            int[] line) {
        for (int i = 0; i < length; i++) {
            line[i] = pixels[start + i * step];
        }
        for (int i = 0; i < length; i++) {
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            int from = Math.max(0, i - radius);
            int to = Math.min(length - 1, i + radius);
            for (int j = from; j <= to; j++) {
                int c = line[j];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            int n = to - from + 1;
            pixels[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
        }
    }
}
