// Stand-in for the drawable image of the office drawing library (drawing.core): an ARGB bitmap
// that a CanvasRenderer draws into and that is saved compressed.
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.OutputStream;

public class BitmapHolder {

    private final Bitmap bitmap;

    public BitmapHolder(int width, int height, int type) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public CanvasRenderer createRenderer() {
        return new CanvasRenderer(new Canvas(bitmap));
    }

    public boolean compress(Bitmap.CompressFormat format, int quality, OutputStream out) {
        return bitmap.compress(format, quality, out);
    }
}
