package com.baidu.input.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDrawableTest {

    private static final int TRANSPARENT = 7;
    private static final IndexColorModel PALETTE = new IndexColorModel(3, 8,
            new byte[]{0, (byte) 255, 0, 0, (byte) 255, (byte) 255, 0, 0},
            new byte[]{0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 0},
            new byte[]{0, 0, 0, (byte) 255, 0, (byte) 255, (byte) 255, 0}, TRANSPARENT);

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

    /**
     * Every pixel of an image encoded elsewhere comes back, interlaced or not (down to two rows),
     * with the transparent index left clear; other data is refused.
     */
    @Test
    public void decodesEveryPixelAndRefusesOtherData() throws Exception {
        assertDecodes(40, 30, false);
        assertDecodes(9, 3, true);
        assertDecodes(5, 2, true);

        File text = folder.newFile("text.gif");
        Files.write(text.toPath(), "GIF? no, plain text".getBytes("US-ASCII"));
        try {
            new GifDrawable(text.getPath());
            fail("plain text decoded as a GIF");
        } catch (IOException expected) {
        }
    }

    private void assertDecodes(int w, int h, boolean interlaced) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, PALETTE);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.getRaster().setSample(x, y, 0, (x * x + 3 * y + x * y) % 8);
            }
        }
        File file = folder.newFile(w + "x" + h + ".gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        }

        GifDrawable gif = new GifDrawable(file.getPath());
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        gif.setBounds(0, 0, w, h);
        gif.draw(new Canvas(shown));

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int index = image.getRaster().getSample(x, y, 0);
                int expected = index == TRANSPARENT ? 0 : PALETTE.getRGB(index);
                assertEquals(w + "x" + h + " at " + x + "," + y, expected, shown.getPixel(x, y));
            }
        }
    }
}
