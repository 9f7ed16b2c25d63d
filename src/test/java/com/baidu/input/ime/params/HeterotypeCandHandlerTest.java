package com.baidu.input.ime.params;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.input.pub.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeterotypeCandHandlerTest {

    @Test
    public void anIconOfModeOneSitsAtTheTopLeftOfTheHead() {
        Global.coolDownShort = 0;
        Global.secondShort = 320;
        ThemeLoader theme = new ThemeLoader();
        theme.barMode = 1;
        theme.barPaddingArray = new int[4];
        theme.barBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        theme.iconBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        theme.iconPadding = new int[2];
        theme.iconMode = 1;
        theme.setFlag(8, true);
        HeterotypeCandHandler handler = new HeterotypeCandHandler();
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));

        // The head fills the gap between the bar's top at 50 and 90.
        handler.drawTheme(canvas, 50, 90, theme);

        assertEquals(50, handler.offsets[1]);
        assertEquals(handler.offsets[1], handler.offsets[5]);
        assertEquals(handler.offsets[0], handler.offsets[4]);
    }
}
