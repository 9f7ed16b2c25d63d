package com.baidu.input.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDrawableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A 1x1 GIF89a, palette red and blue, playing once: frame 0 is palette index 0, frame 1
     * index 1. Each frame's LZW data is clear code 4, the index, end code 5 at 3 bits.
     */
    private static byte[] twoFrameGif() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] bytes = {
                'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0,
                0xFF, 0x00, 0x00, 0x00, 0x00, 0xFF,
                0x21, 0xF9, 4, 0, 10, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
                0x21, 0xF9, 4, 0, 10, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 0x01, 0,
                0x3B};
        for (int b : bytes) {
            out.write(b);
        }
        return out.toByteArray();
    }

    private static int drawnColor(GifDrawable drawable) {
        Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(target));
        return target.getPixel(2, 2);
    }

    @Test
    public void decodesAFileDrawsEachFrameAndReportsTheEnd() throws Exception {
        File file = folder.newFile("two.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(twoFrameGif());
        }

        GifDrawable drawable = new GifDrawable(file.getPath());
        int[] steps = new int[1];
        drawable.addListener(() -> steps[0]++);

        assertEquals(2, drawable.getNumberOfFrames());
        assertEquals(1, drawable.getIntrinsicWidth());
        assertEquals(0xFFFF0000, drawnColor(drawable));
        drawable.advanceFrame();
        assertEquals(1, drawable.getCurrentFrameIndex());
        assertEquals(0xFF0000FF, drawnColor(drawable));
        assertEquals(0, steps[0]);
        drawable.advanceFrame();
        assertTrue(drawable.isFinished());
        assertEquals(1, steps[0]);
    }
}
