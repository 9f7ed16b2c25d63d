/*
 * Chooses the IEncoder implementation: the MediaCodec-based MP4 encoder when
 * RomUtil.isSdkAtLeast18() is true, otherwise the muxer-based one. createEncoder supplies the
 * shared executor from RxUtils.
 */
package com.baidu.input.emotion.type.ar.armake;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.RomUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class EncoderFactory {

    public static IEncoder createEncoder(File dir) {
        return createEncoderInExecutor(dir, RxUtils.getExecutor());
    }

    /**
     * The executor goes straight to the encoder and may be null, as GifCollecter passes it.
     */
    public static IEncoder createEncoderInExecutor(File dir, ExecutorService executorService) {
        if (RomUtil.isSdkAtLeast18()) {
            return new Mp4EncoderByMediaCodec(dir, executorService);
        } else {
            return new Mp4EncoderByMuxer(dir, executorService);
        }
    }
}
