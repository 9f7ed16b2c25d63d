/*
 * Bitmap composers for share images: composeJigsaw draws a background into a fixed 500x812 canvas
 * and places two optional pictures on it, each inside a white frame drawn by drawFramedBitmap.
 * composeSkinPreview draws a background into a fixed 540x960 canvas with an optional icon in the
 * lower left. Both return null when the background is null or drawing throws.
 */
package com.baidu.input.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.acgfont.ImeBasePaint;

public class JigsawUtils
{
    /**
     * The output size is fixed, so any background is stretched to 500x812 regardless of its own
     * aspect ratio.
     */
    public static Bitmap composeJigsaw(final Bitmap background, final Bitmap topImage, final Bitmap bottomImage) {
        Bitmap result = null;
        if (background != null) {
            try {
                result = Bitmap.createBitmap(500, 812, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(result);
                final Paint paint = new ImeBasePaint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
                canvas.drawBitmap(background, (Rect)null, new Rect(0, 0, 500, 812), paint);
                if (topImage != null) {
                    // The top slot spans 320x256, and 90 + 410 = 500 puts it centered
                    // horizontally.
                    drawFramedBitmap(canvas, topImage, new Rect(90, 92, 410, 348));
                }
                if (bottomImage != null) {
                    // The bottom slot is a 154x154 square, also centered since 173 + 327 = 500.
                    drawFramedBitmap(canvas, bottomImage, new Rect(173, 476, 327, 630));
                }
            }
            catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }
    
    public static Bitmap composeSkinPreview(final Bitmap background, final Bitmap icon) {
        Bitmap result = null;
        if (background != null) {
            try {
                result = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
                final Paint paint = new ImeBasePaint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
                final Canvas canvas = new Canvas(result);
                canvas.drawBitmap(background, (Rect)null, new Rect(0, 0, 540, 960), paint);
                if (icon != null) {
                    // The icon is scaled into a 125x125 square near the bottom-left corner of the
                    // 540x960 preview.
                    canvas.drawBitmap(icon, (Rect)null, new Rect(45, 800, 170, 925), paint);
                }
            }
            catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }
    
    /**
     * Paints an opaque white rectangle 5 pixels larger on every side, then the bitmap inside it,
     * leaving a 5-pixel border; for rect 90,92,410,348 the frame is 85,87,415,353.
     */
    private static void drawFramedBitmap(final Canvas canvas, final Bitmap bitmap, final Rect rect) {
        final Paint paint = new ImeBasePaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-1);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawRect(new Rect(rect.left - 5, rect.top - 5, rect.right + 5, rect.bottom + 5), paint);
        canvas.drawBitmap(bitmap, (Rect)null, rect, paint);
    }
}
