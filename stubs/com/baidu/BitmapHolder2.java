// Stand-in for a raster of the office drawing library (drawing.core): the bitmap it holds.
package com.baidu;

import android.graphics.Bitmap;

public class BitmapHolder2 {
    public final Bitmap bitmap;

    public BitmapHolder2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
