/*
 * Encodes a sequence of Bitmap frames into an H.264 track inside an MP4 file, using Android's
 * MediaCodec and MediaMuxer. init() must run first. It picks an AVC encoder, preferring the one
 * with the fewest failures recorded in preferences, then configures and starts it and opens the
 * muxer at the output path. Each encodeBitmap call converts the bitmap to YUV and queues it with a
 * timestamp taken from a running frame counter, then drains any ready output into the muxer.
 * signalEndOfInputStream queues an end-of-stream frame and drains until the encoder reports
 * completion or polling gives up. Setup or encoding failures raise the per-codec failure count
 * that later selection reads, and release() frees both codec and muxer.
 */
package com.baidu.input.ime.aremotion.mediacodec;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.manager.PreferenceManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaCodec 编码视频
 */
@TargetApi(18)
public class MediaCodecEncoder {
    private final int mWidth;
    private final int mHeight;
    private final int bitrate;
    private final String outputPath;
    private final int frameRate;
    private final int iFrameInterval;
    /**
     * Set in configureCodec and handed to both the codec format and the converter; it stays 0 when
     * selectColorFormat finds no listed format.
     */
    public int colorFormat;
    /**
     * Running frame counter: each encodeBitmap or signalEndOfInputStream call consumes one value,
     * which computePresentationTimeUs turns into the timestamp.
     */
    private int frameIndex;
    private MediaMuxer muxer;

    /**
     * Read by configureCodec to choose the input color format and surface creation, and by
     * queueFrame to choose how each frame is delivered.
     */
    private GENERATE_TYPE generateType = GENERATE_TYPE.INPUT_BUFFER; //默认使用INPUT BUFFER模式
    /**
     * When true, queueFrame builds the frame from the Bitmap; otherwise it copies the raw
     * i420Buffer bytes.
     */
    private boolean convertFromBitmap = true;
    private MediaCodec codec = null;
    private InputSurface inputSurface = null;
    private NV21Convertor nv21Convertor;
    /**
     * Reused for every dequeueOutputBuffer call; drainEncoder reads offset, size and flags from it
     * after each dequeue.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Only stores the parameters; no codec or muxer exists until init().
     */
    public MediaCodecEncoder(int width, int height, int bitrate, int frameRate, int iFrameInterval, String outputPath) {
        this.mWidth = width;
        this.mHeight = height;
        this.bitrate = bitrate;
        this.outputPath = outputPath;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
    }

    /**
     * Must be called before any encode call; it resets the counter so the first frame gets
     * timestamp index 0. If no AVC encoder is found, codec stays null and queueFrame does nothing,
     * while the output file is still created.
     */
    public void init() {
        //创建编码器, 创建muxer
        configureCodec();

        createMuxer();
        //帧计数器初始化
        frameIndex = 0;
    }

    /**
     * The codec is stopped before the muxer, whose stop in releaseMuxer finishes the MP4 file.
     */
    public void release() {
        releaseCodec();
        releaseMuxer();
    }

    /**
     * 创建muxer编码器
     */
    private void createMuxer() {
        try {
            // An IOException is rethrown unchecked, so init fails instead of continuing without a
            // muxer.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
    }

    /**
     * 释放muxer编码器
     */
    private void releaseMuxer() {
        if (muxer != null) {
            try {
                // MediaMuxer.stop throws if start was never reached (no format change seen), so
                // that exception is swallowed and release still runs in finally.
                muxer.stop();
            } catch (Exception e) {
                //忽略异常
            } finally {
                muxer.release();
                muxer = null;
            }
        }
    }

    /**
     * 设置编码配置参数, 创建Codec编码器
     */
    private void configureCodec() {
        try {
            // Null means no encoder lists the AVC type; configureCodec then returns and leaves
            // codec null.
            MediaCodecInfo codecInfo = findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (null == codecInfo) {
                return;
            }

            // Buffer mode takes the first YUV layout the encoder lists that the converter can
            // handle; surface mode uses the opaque surface format.
            if (generateType.equals(GENERATE_TYPE.INPUT_BUFFER)) {
                colorFormat = selectColorFormat(codecInfo, MediaFormat.MIMETYPE_VIDEO_AVC);
            } else {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
            }

            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
            //设置颜色格式
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

            // Created by exact name, so the ranking in selectBestEncoder decides which
            // implementation runs.
            codec = MediaCodec.createByCodecName(codecInfo.getName());
            codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            if (generateType.equals(GENERATE_TYPE.INPUT_SURFACE)) {
                // createInputSurface has to be called after configure and before start, which is
                // why it sits between them.
                inputSurface = new InputSurface(codec.createInputSurface());
            }
            //用来将ARGB8888的bitmap转为NV21的convertor
            nv21Convertor = new NV21Convertor();
            // Input size equals the frame size and padding is 0, so convert takes its in-place
            // path; setColorFormat then picks the planar or semi-planar layout.
            nv21Convertor.setSize(mWidth, mHeight);
            nv21Convertor.setInputHeight(mHeight);
            nv21Convertor.setInputWidth(mWidth);
            nv21Convertor.setPadding(0);
            nv21Convertor.setColorFormat(colorFormat);

            codec.start();
        } catch (Exception exception) {
            // Any failure here, including in configure or start, raises the failure count of the
            // chosen codec so selectBestEncoder ranks it lower next time; codec may then be
            // non-null but not started.
            recordWrongEncoder();
        }
    }

    /**
     * Raises a counter stored in preferences. Its key is the prefix plus the codec name with dots
     * turned into underscores, so a name like a.b.c gives media_codec_wrong_encoders_a_b_c. Does
     * nothing when codec is null.
     */
    private void recordWrongEncoder() {
        if (codec != null) {
            String codecName = codec.getName();
            if (!TextUtils.isEmpty(codecName)) {
                String key = "media_codec_wrong_encoders_" + codecName.replace(".", "_");
                int wrongTimes = PreferenceManager.mmkvPreference.getInt(key, 0);
                PreferenceManager.mmkvPreference.putInt(key, ++wrongTimes).apply();
            }
        }
    }

    /**
     * The input surface is released before the codec. codec.stop throws if the codec never
     * started, so that is ignored and release() still runs.
     */
    private void releaseCodec() {
        if (inputSurface != null) {
            inputSurface.release();
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                //忽略异常
            }
            codec.release();
        }
    }

    /**
     * 将bitmap编码进codec
     */
    public void encodeBitmap(Bitmap bitmap) {
        // Each call forces buffer mode with bitmap conversion, whatever mode was set before.
        generateType = GENERATE_TYPE.INPUT_BUFFER;
        convertFromBitmap = true;

        try {
            // frameIndex advances before the call, so a frame that fails still uses up its
            // timestamp slot.
            queueFrame(false, frameIndex++, null, bitmap);
        } catch (Exception e) {
            recordWrongEncoder();
        }
    }

    /**
     * 通知视频编码结束
     */
    public void signalEndOfInputStream() {
        try {
            // End of stream also uses a frame index, so its timestamp follows the last frame's.
            queueFrame(true, frameIndex++, null, null);
        } catch (Exception e) {
            recordWrongEncoder();
        }
    }

    /**
     * @param isEndOfStream   Indicates whether this frame is the end of the stream
     * @param frameCount      帧计数器
     * @param i420Buffer      I420格式帧数据
     * @param bitmap          位图帧数据
     */
    private void queueFrame(boolean isEndOfStream, int frameCount, byte[] i420Buffer,
                            Bitmap bitmap) throws Exception {
        // Every call drains the encoder after queueing, so encoded data reaches the muxer frame by
        // frame.
        if (codec != null) {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // Stays 0 in surface mode, where no input buffer is dequeued, so the index >= 0 check
            // still passes.
            int index = 0;
            if (generateType.equals(GENERATE_TYPE.INPUT_BUFFER)) {
                // Waits up to 10 ms for a free input buffer; a negative result skips this frame's
                // input but still drains.
                index = codec.dequeueInputBuffer(10000);
            }

            if (index >= 0) {
                long ptsUsec = computePresentationTimeUs(frameCount);

                if (isEndOfStream) {
                    if (generateType.equals(GENERATE_TYPE.INPUT_BUFFER)) {
                        // In buffer mode, end of stream is an empty buffer carrying the flag; in
                        // surface mode the codec's own signal call is needed.
                        codec.queueInputBuffer(index, 0, 0, ptsUsec, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        codec.signalEndOfInputStream();
                    }
                } else if (generateType.equals(GENERATE_TYPE.INPUT_BUFFER)) {
                    ByteBuffer buffer = inputBuffers[index];
                    // clear resets the position to 0, so the frame is written from the start of
                    // the buffer.
                    buffer.clear();
                    if (convertFromBitmap) {
                        // bitmapToNv21 recycles the bitmap, so callers cannot reuse it after
                        // encodeBitmap.
                        nv21Convertor.writeTo(bitmapToNv21(mWidth, mHeight, bitmap), buffer);
                    } else {
                        buffer.put(i420Buffer);
                    }

                    // YUV 4:2:0 size, a full luma plane plus two quarter-size chroma planes:
                    // 640x480 gives 307200 + 153600 = 460800 bytes.
                    int size = mWidth * mHeight * 3 / 2;
                    //I420
                    codec.queueInputBuffer(index, 0, size, ptsUsec, 0);
                } else {
                    // Surface path: renders test bars with GL into the encoder's surface, stamps
                    // the time in nanoseconds, then swaps to submit the frame.
                    inputSurface.makeCurrent();
                    drawColorBars(frameCount);
                    //需要输入ns
                    inputSurface.setPresentationTime(computePresentationTimeUs(frameCount) * 1000);
                    inputSurface.swapBuffers();
                }
            }
            // Runs even when no input buffer was free.
            drainEncoder(isEndOfStream);
        }
    }


    /**
     * Moves all ready output into the muxer. For normal frames it stops at the first empty poll.
     * At end of stream it keeps polling and breaks on the 102nd empty poll (count 101 > 100), each
     * poll waiting up to 10 ms. It also stops on a null output buffer or an end-of-stream buffer.
     */
    private void drainEncoder(boolean isEndOfStream) {
        int TIMEOUT_USEC = 10000;

        int encoderStatus;
        boolean mEncoderDone = false;
        int count = 0;

        while (!mEncoderDone) {
            encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!isEndOfStream) {
                    break;      // out of while
                } else {
                    int WAIT_FOR_COUNT = 100;
                    if (count++ > WAIT_FOR_COUNT) {
                        break;
                    }
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = codec.getOutputFormat();
                // The track format is only known here, and the muxer accepts samples only after
                // start, so both happen before the first encoded buffer is written.
                muxer.addTrack(newFormat);
                muxer.start();
            } else if (encoderStatus < 0) {
                // let's ignore it
            } else {
                ByteBuffer encodedData = getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    break;
                }

                // Limits the buffer to the valid bytes bufferInfo reports.
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);

                byte[] ba = new byte[bufferInfo.size];
                encodedData.get(ba);
                encodedData.position(bufferInfo.offset);

                // adjust the ByteBuffer values to match BufferInfo
                try {
                    // Position and limit are set again right before writing, so the muxer reads
                    // exactly size bytes from offset.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    // the muxer holds a single video track
                    muxer.writeSampleData(0, encodedData, bufferInfo);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

                // Finishes only when the end-of-stream flag sits on a buffer that is not codec
                // config data.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mEncoderDone = true;
                }

                // Each output buffer must go back to the codec, or it runs out of output buffers.
                codec.releaseOutputBuffer(encoderStatus, false);
            }
        }
    }

    /**
     * heif is the output buffer index from dequeueOutputBuffer; the per-index accessor is used
     * when RomUtil.isSdkAtLeast21 is true, and the buffer array otherwise.
     */
    private ByteBuffer getOutputBuffer(int heif) {
        ByteBuffer buffer;
        if (RomUtil.isSdkAtLeast21()) {
            buffer = codec.getOutputBuffer(heif);
        } else {
            buffer = codec.getOutputBuffers()[heif];
        }
        return buffer;
    }

    private long computePresentationTimeUs(int frameIndex) {
        // Integer math. Frame 3 at 30 fps gives 132 + 3000000 / 30 = 100132 us. The product is
        // computed as a long, so it does not overflow for large frame indexes.
        return 132 + frameIndex * 1000000L / frameRate;
    }


    /**
     * Generates a frame of data using GL commands.  We have an 8-frame animation
     * sequence that wraps around.  It looks like this:
     * <pre>
     *   0 1 2 3
     *   7 6 5 4
     * </pre>
     * We draw one of the eight rectangles and leave the rest set to the clear color.
     */
    private void drawColorBars(int frameIndex) {
        // Eight positions in a 4x2 grid: frames 0-3 fill the top row left to right, and 4-7 fill
        // the bottom row right to left. Frame 5 gives startX = 2 * width/4 and startY 0. Frame 10
        // wraps to 2, the third top cell.
        int WHICH_COLOR_BARS = 2;

        int rectWidth = mWidth / 4;
        int rectHeight = mHeight / 2;
        int frameMod = WHICH_COLOR_BARS * 4;
        int frameNum = frameIndex % frameMod;
        int startX, startY;

        if (frameNum < 4) {
            // (0,0) is bottom-left in GL
            startX = frameNum * rectWidth;
            startY = mHeight / 2;
        } else {
            startX = (7 - frameNum) * rectWidth;
            startY = 0;
        }

        // Scissor is disabled so the green clear covers the whole surface, then enabled so the
        // second clear paints only the chosen rectangle.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(0.0f, 136.0f / 255.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(startX, startY, rectWidth, rectHeight);
        GLES20.glClearColor(236.0f / 255.0f, 50.0f / 255.0f, 186.0f / 255.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Finds a video encoder for the specified MIME type.
     */
    private static MediaCodecInfo findEncoder(String mimeType) {
        // Collects every encoder whose listed types match the MIME type, ignoring case.
        List<MediaCodecInfo> mediaCodecInfos = new ArrayList<>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    mediaCodecInfos.add(codecInfo);
                }
            }
        }

        int size = mediaCodecInfos.size();
        if (size == 0) {
            return null;
        }

        return selectBestEncoder(mediaCodecInfos);
    }

    /**
     * 选择最可靠的编码器
     */
    private static MediaCodecInfo selectBestEncoder(List<MediaCodecInfo> mediaCodecInfos) {
        // Returns the encoder named in the literal at once if it has no recorded failures.
        // Otherwise it picks the candidate with the fewest failures, and ties keep the earlier one
        // in list order: counts 2, 0, 0 pick the second.
        int bestWrongDog = Integer.MAX_VALUE;
        MediaCodecInfo ret = null;
        for (MediaCodecInfo info : mediaCodecInfos) {
            String infoName = info.getName();
            String key = "media_codec_wrong_encoders_" + infoName.replace(".", "_");
            int wrongTimes = PreferenceManager.mmkvPreference.getInt(key, 0);
            if (wrongTimes == 0 && "OMX.google.h264.encoder".equalsIgnoreCase(info.getName())) {
                return info;
            }
            if (wrongTimes < bestWrongDog) {
                bestWrongDog = wrongTimes;
                ret = info;
            }
        }
        return ret;
    }

    private static int selectColorFormat(MediaCodecInfo codecInfo,
                                         String mimeType) {
        int result = 0;

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        int[] colorFormats = capabilities.colorFormats;
        // The codec's own listing order decides: the first format isSupportedColorFormat accepts
        // wins.
        for (int i = 0; i < colorFormats.length; i++) {
            int colorFormat = colorFormats[i];
            if (isSupportedColorFormat(colorFormat)) {
                result = colorFormat;
                break;
            }
        }
        return result;
    }

    /**
     * Accepts only the planar and semi-planar YUV 4:2:0 layouts that NV21Convertor.setColorFormat
     * maps.
     */
    private static boolean isSupportedColorFormat(int colorFormat) {
        boolean ret = true;
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:            //19 //I420
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:      //20
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar://21 //NV12
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar://39
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar://2130706688//NV12
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Reads width*height pixels from the top-left, so the bitmap must be at least that large; the
     * bitmap is recycled afterwards.
     */
    private static byte[] bitmapToNv21(int inputWidth, int inputHeight, Bitmap scaled) {
        int[] argb = new int[inputWidth * inputHeight];

        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
        argbToYuv420(yuv, argb, inputWidth, inputHeight);

        scaled.recycle();

        return yuv;
    }

    /**
     * Writes the whole Y plane first, then interleaved V,U pairs from frameSize on (NV21 layout).
     * + binds tighter than >>, so 128 is added before the shift. White (255,255,255) gives Y =
     * (56100 + 128 >> 8) + 16 = 235, and U = V = 128.
     */
    private static void argbToYuv420(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                a = (argb[index] & 0xff000000) >> 24; // a is not used
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                Y = (66 * R + 129 * G + 25 * B + 128 >> 8) + 16;
                U = (-38 * R - 74 * G + 112 * B + 128 >> 8) + 128;
                V = (112 * R - 94 * G - 18 * B + 128 >> 8) + 128;

                // clamp Y, U, V to 0..255
                Y = (Y < 0) ? 0 : ((Y > 255) ? 255 : Y);
                V = (V < 0) ? 0 : ((V > 255) ? 255 : V);
                U = (U < 0) ? 0 : ((U > 255) ? 255 : U);

                // NV21 has a plane of Y and interleaved planes of VU each
                // sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the
                // sampling is every other
                // pixel AND every other scanline.
                yuv420sp[yIndex++] = (byte) Y;

                // index counts pixels across rows; for an even width its parity matches the
                // column's, giving one V,U pair per 2x2 block on even rows.
                if ((j % 2 == 0) && (index % 2 == 0)) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                index++;
            }
        }
    }

    //编码模式
    public enum GENERATE_TYPE {
        INPUT_BUFFER, //使用YUV buffer
        INPUT_SURFACE //使用 Surface
    }


}
