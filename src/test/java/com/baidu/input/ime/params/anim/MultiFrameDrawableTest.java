package com.baidu.input.ime.params.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiFrameDrawableTest {

    private static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int drawnColor(MultiFrameDrawable drawable) {
        Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(target));
        return target.getPixel(1, 1);
    }

    @Test
    public void playsEachFrameForItsDurationThenReportsTheEndOnce() {
        MultiFrameDrawable drawable = new MultiFrameDrawable();
        drawable.setBounds(0, 0, 4, 4);
        drawable.setFrames(new Bitmap[]{frame(Color.RED), frame(Color.GREEN), frame(Color.BLUE)},
                new int[]{100, 100, 100});
        AtomicInteger ends = new AtomicInteger();
        drawable.addListener(ends::incrementAndGet);

        drawable.start();
        assertTrue(drawable.isPlaying());
        assertEquals(Color.RED, drawnColor(drawable));

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.GREEN, drawnColor(drawable));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, drawnColor(drawable));
        assertEquals(0, ends.get());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(drawable.isFinished());
        assertFalse(drawable.isPlaying());
        assertEquals(1, ends.get());
        assertEquals(Color.BLUE, drawnColor(drawable));
    }
}
