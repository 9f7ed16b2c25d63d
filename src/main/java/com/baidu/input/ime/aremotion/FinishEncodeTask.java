/*
 * Finishes a recording and turns it into a GIF. Under the shared static lock it ends and releases
 * the owner's encoder, then copies the cached video to the configured output path. It then builds
 * a palette from that video, encodes the GIF with it, and finally closes the owner. Closing stops
 * the owner and deletes every cache file that carries its prefix, so it has to come last.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

class FinishEncodeTask implements Runnable {


    Mp4EncoderByMediaCodec owner;
    File gifFile;

    @Override
    public void run() {
        // The encoder is ended and nulled before the cached video is read, and the same lock
        // guards every other use of owner.encoder.
        synchronized (Mp4EncoderByMediaCodec.lock) {
            if (null != owner.encoder) {
                owner.encoder.signalEndOfInputStream();
                owner.encoder.release();
                owner.encoder = null;
            }
        }
        try {
            FileUtils.copyFile(owner.getCacheFile(owner.videoName).getAbsolutePath(), owner.config.outputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }


        File paletteFile = owner.getCacheFile(owner.paletteName);
        if (!paletteFile.exists()) {
            FileUtils.forceCreateFile(paletteFile);
        }
        String palettePath = paletteFile.getPath();
        owner.generatePalette(owner.config.frameRate, owner.config.width, owner.config.height, owner.getCacheFile(owner.videoName).getPath(),
                palettePath);
        owner.encodeGif(owner.config.frameRate, owner.config.width, owner.config.height, owner.getCacheFile(owner.videoName).getPath(), palettePath,
                gifFile.getPath());


        owner.close();
    }
}
