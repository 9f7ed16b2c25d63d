/*
 * Keeps a subset of bitmaps during recording, then encodes them at a given size through an
 * IEncoder. The list is cleared afterwards so the collector can be reused.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifCollecter {

    private List<Bitmap> frames = new ArrayList<>();

    public void addFrame(int index, Bitmap frame) {
        // The index is zero-based, so index 0 is frame 1. At most nine frames are kept: 1 to 5,
        // plus 6, 9, 12 and 15.
        int frameIndex = index + 1;
        // keeps frames 1 to 5, then every third frame up to the 15th
        if (frameIndex < 16) {
            if (frameIndex < 6 || frameIndex % 3 == 0) {
                frames.add(frame);
            }
        }
    }

    public void encodeGif(File dir, int width, int height, int frameRate, String palletePath, String gifPath, int frameCount) {
        // With 15 or more frames counted, list slots 4, 3 and 1 (frames 5, 4 and 2) are dropped,
        // leaving frames 1, 3, 6, 9, 12 and 15. Removing the highest slot first stops the lower
        // slots from shifting. At least five collected frames are needed here.
        if (frameCount >= 15) {
            frames.remove(4);
            frames.remove(3);
            frames.remove(1);
        }
        // A null executor is passed in, and the palette path goes into the config as its gif path.
        IEncoder encoder = EncoderFactory.createEncoderInExecutor(dir, null);
        IEncoder.Config.Builder builder = new IEncoder.Config.Builder();
        builder.setWidth(width).setHeight(height).setFrameRate(frameRate).setGifPath(palletePath);
        encoder.start(builder.build());
        for (Bitmap frame : frames) {
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(frame, width, height, false);
            encoder.addFrame(scaleBitmap);
        }
        encoder.finishGif(width, height, new File(gifPath), null);
        frames.clear();
    }
}
