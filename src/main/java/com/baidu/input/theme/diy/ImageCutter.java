/*
 * Cuts the keyboard's horizontal span out of a bitmap, drops a bottom strip
 * MiniMapManager.getBottom pixels high, and stretches what is left onto a new ARGB_8888 bitmap of
 * the input's full size; for example a 1080x800 input with keyboard left 0, right 1080 and bottom
 * 100 copies (0,0,1080,700) onto (0,0,1080,800).
 */
package com.baidu.input.theme.diy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public class ImageCutter {
    public Bitmap cropBitmap(Bitmap bitmap) {

        try {
            // Null, with the input untouched, for a null, too narrow or too short bitmap, or when
            // drawing throws.
            if (bitmap != null && bitmap.getWidth() >= (Global.keyboardRight - Global.keyboardLeft)
                    && bitmap.getHeight() > MiniMapManager.getBottom()) {
                Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(copyBitmap);
                Rect src = new Rect(Global.keyboardLeft, 0, Global.keyboardRight,
                        bitmap.getHeight() - MiniMapManager.getBottom());
                Rect desc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, desc, null);
                return copyBitmap;
            }
        } catch (Exception e) {
            return null;

        }
        return null;
    }
}
