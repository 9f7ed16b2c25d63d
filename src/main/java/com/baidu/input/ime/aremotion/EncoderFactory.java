/*
 * Chooses IEncoder implementations: MP4 uses Mp4EncoderByMediaCodec when RomUtil.isSdkAtLeast18 is
 * true, else Mp4EncoderByMuxer; GIF uses GifEncoderByEncoder.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.common.utils.RomUtil;

import java.io.File;

public class EncoderFactory {

    public static IEncoder createGifEncoder(File dir) {
        return new GifEncoderByEncoder(dir);
    }

    public static IEncoder createMp4Encoder(File dir) {
        return RomUtil.isSdkAtLeast18() ? new Mp4EncoderByMediaCodec(dir)
                : new Mp4EncoderByMuxer(dir);
    }
}
