/*
 * Runs the owner's GIF command for the given size and files, and does nothing when the MP4 is
 * missing and no command is built.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.FfmpegJni;

import java.io.File;

class GifCommandTask implements Runnable {
    Mp4EncoderByMuxer owner;
    int width;
    int height;
    File mp4File;
    File gifFile;

    @Override
    public void run() {
        String[] cmd = owner.buildGifCommand(width, height, mp4File, gifFile);
        if (null != cmd) {
            FfmpegJni.run(cmd);
        }
    }
}
