package com.baidu.input.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The decoder the AR preview shows its recordings with: every pixel of an encoded image comes
 * back, interlaced or not, with the transparent index left clear; other data is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDrawableTest {

    private static final int TRANSPARENT = 7;
    private static final IndexColorModel PALETTE = new IndexColorModel(3, 8,
            new byte[]{0, (byte) 255, 0, 0, (byte) 255, (byte) 255, 0, 0},
            new byte[]{0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 0},
            new byte[]{0, 0, 0, (byte) 255, 0, (byte) 255, (byte) 255, 0}, TRANSPARENT);

    @Test
    public void decodesEveryPixelAndRefusesOtherData() throws Exception {
        assertDecodes(40, 30, false);
        assertDecodes(9, 3, true);
        assertDecodes(5, 2, true);

        File text = File.createTempFile("not", ".gif");
        Files.write(text.toPath(), "GIF? no, plain text".getBytes("US-ASCII"));
        try {
            new GifDrawable(text.getPath());
            fail("plain text decoded as a GIF");
        } catch (IOException expected) {
        }
    }

    private static void assertDecodes(int w, int h, boolean interlaced) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, PALETTE);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.getRaster().setSample(x, y, 0, (x * x + 3 * y + x * y) % 8);
            }
        }
        File file = File.createTempFile("frame", ".gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
        try (FileOutputStream out = new FileOutputStream(file);
             ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        }

        GifDrawable gif = new GifDrawable(file.getPath());
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        gif.setBounds(0, 0, w, h);
        gif.draw(new Canvas(shown));

        assertEquals(w, gif.getIntrinsicWidth());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int index = image.getRaster().getSample(x, y, 0);
                int expected = index == TRANSPARENT ? 0 : PALETTE.getRGB(index);
                assertEquals(w + "x" + h + " at " + x + "," + y, expected, shown.getPixel(x, y));
            }
        }
    }
}
