/*
 * Writes a bitmap to a file stream in the given format at a fixed quality of 90.
 */
package com.baidu;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

public class BitmapSaver {

    public static void save(BitmapHolder bmp, Bitmap.CompressFormat format, FileOutputStream fileOutputStream) {
        bmp.compress(format, 90, fileOutputStream);
    }

}
