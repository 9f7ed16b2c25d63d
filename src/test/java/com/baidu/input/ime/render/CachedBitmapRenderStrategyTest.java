package com.baidu.input.ime.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.ime.params.KeymapLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedBitmapRenderStrategyTest {

    @After
    public void dropTheSharedBitmaps() {
        CachedBitmapRenderStrategy.releaseCache();
    }

    @Test
    public void aNewStrategyReadsItsRendersShiftStateWhenInitRedrawsItsSlot() {
        KeymapRender render = new KeymapRender() {
            @Override
            protected void prepareRender(KeymapRenderParams renderParams) {
            }
        };
        CachedBitmapRenderStrategy strategy = new CachedBitmapRenderStrategy((byte) 1, render);
        strategy.init(new KeymapLoader());
        // A loader without a panel leaves nothing to draw.
        Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        strategy.draw(new Canvas(screen), new Paint());
        assertEquals(0, screen.getPixel(1, 1));
    }
}
