// Stand-in for an image of the office drawing library (drawing.core): a bitmap and its size.
package com.baidu;

import android.graphics.Bitmap;

public class SizedBitmap {
    public final Bitmap bitmap;

    public SizedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
