/*
 * Converts an existing MP4 into a GIF in two ffmpeg passes. It first makes sure the owner's
 * prefixed palette file exists and generates the palette from the video. It then encodes the GIF
 * with that palette, and that step also deletes the palette file.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.common.utils.FileUtils;

import java.io.File;

class GifEncodeTask implements Runnable {
    Mp4EncoderByMediaCodec owner;
    int frameRate;
    int width;
    int height;
    File mp4File;
    File gifFile;

    @Override
    public void run() {
        File paletteFile = owner.getCacheFile(owner.paletteName);
        if (!paletteFile.exists()) {
            FileUtils.forceCreateFile(paletteFile);
        }
        String palettePath = paletteFile.getPath();
        owner.generatePalette(frameRate, width, height, mp4File.getPath(),
                palettePath);

        owner.encodeGif(frameRate, width, height, mp4File.getPath(), palettePath,
                gifFile.getPath());
    }
}
