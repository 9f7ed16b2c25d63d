/*
 * Checks that a Picture has a positive size and renders one into a new RGB_565 bitmap of the
 * picture's own size, returning null for a null or zero-sized picture.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

public class PictureUtils {

    public static boolean isValid(Picture picture) {
        if (picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
            return true;
        }
        return false;
    }

    public static Bitmap pictureToBitmap(Picture picture, int width, int height) {
        Bitmap bitmap = null;
        if (picture != null) {
            int pWidth = picture.getWidth();
            int pHeight = picture.getHeight();
            if (pWidth != 0 && pHeight != 0) {
                bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                // width and height act as a translation offset, not as the bitmap size; e.g. (0,
                // 0) draws the picture unshifted.
                canvas.translate(width, height);
                picture.draw(canvas);
            }
        }
        return bitmap;
    }
}
