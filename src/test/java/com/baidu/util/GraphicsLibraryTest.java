package com.baidu.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsLibraryTest {

    @Test
    public void averageColourSamplesAThreeByThreeGridAndSkipsClearPixels() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                bitmap.setPixel(x, y, x < 4 ? Color.RED : Color.BLUE);
            }
        }
        Rect whole = new Rect(0, 0, 8, 8);
        assertEquals(0xFF5500AA, GraphicsLibrary.getAvgClr(bitmap, whole));
        assertEquals(Color.BLUE, GraphicsLibrary.getAvgClr(bitmap, new Rect(4, 0, 8, 8)));
        assertEquals(0, GraphicsLibrary.getAvgClr(bitmap, new Rect(4, 0, 9, 8)));
        assertEquals(0, GraphicsLibrary.getAvgClr(null, whole));

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 4; x++) {
                bitmap.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        assertEquals(Color.BLUE, GraphicsLibrary.getAvgClr(bitmap, whole));
        bitmap.eraseColor(Color.TRANSPARENT);
        assertEquals(Color.BLACK, GraphicsLibrary.getAvgClr(bitmap, whole));
    }
}
