package com.baidu.input.emotion.type.ar.armake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderByEncoderTest {

    @Test
    public void aFrameOfAWatermarkedGifIsWrittenToTheEncodersFolder() throws Exception {
        File dir = Files.createTempDirectory("gif").toFile();
        GifEncoderByEncoder encoder = new GifEncoderByEncoder(dir, null);
        encoder.start(new IEncoder.Config.Builder().setWidth(8).setHeight(8).setFrameRate(5)
                .setGifPath(new File(dir, "out.gif").getPath())
                .setWatermarkPath(new File(dir, "mark.gif").getPath()).build());

        try {
            encoder.addFrame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        } catch (LinkageError e) {
            // the host has no ffmpeg library for the native encoder
        }

        String[] names = dir.list();
        assertEquals(1, names.length);
        assertTrue(names[0].endsWith("_temp.raw"));
    }
}
