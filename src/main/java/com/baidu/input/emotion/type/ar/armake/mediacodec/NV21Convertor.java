package com.baidu.input.emotion.type.ar.armake.mediacodec;

import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

/**
 * Converts from NV21 to YUV420 semi planar or planar.
 */
public class NV21Convertor {
    /**
     * Size in bytes of the Y plane, width times height; the chroma data is always half of it. For
     * 360x480 that is 172800 bytes of Y and 86400 of chroma.
     */
    private int mSize;

    private boolean planar, swapped = false;
    private int padding;
    private int mWidth, mHeight, sliceHeight, stride;
    private byte[] mBuffer;

    /**
     * Set the required size of produced video
     *
     * @param width  width
     * @param height height
     */
    public void setSize(int width, int height) {
        mHeight = height;
        mWidth = width;
        // Resets stride and slice height to the frame size, so setWidth and setHeight must be
        // called after this method.
        sliceHeight = mHeight;
        stride = mWidth;
        mSize = mWidth * mHeight;
    }

    /**
     * Set the row stride of produced video
     *
     * @param width width
     */
    public void setWidth(int width) {
        // Only the stride changes; mWidth and mSize keep the values set by setSize.
        stride = width;
    }

    public void setHeight(int height) {
        sliceHeight = height;
    }

    /**
     * If the output should be planar instead of semi planar
     *
     * @param planar planar
     */
    public void setPlanar(boolean planar) {
        this.planar = planar;
    }

    /**
     * Set the padding inserted between the Y plane and the chroma data
     *
     * @param padding padding
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Set ColorFormat
     *
     * @param colorFormat colorFormat
     */
    public void setColorFormat(int colorFormat) {
        // Formats not listed here leave the planar flag as it was.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                setPlanar(true);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                setPlanar(false);
                break;
            default:
                break;
        }
    }

    /**
     * Converts the data and puts it into the output buffer
     *
     * @param data             data
     * @param bytebufferOutput bytebufferOutput
     */
    public void putConverted(byte[] data, ByteBuffer bytebufferOutput) {
        byte[] converted = convert(data);
        // Writes no more than the output capacity or the converted length, starting at the buffer's
        // current position.
        int limited = bytebufferOutput.capacity() < converted.length ? bytebufferOutput.capacity() : converted.length;
        bytebufferOutput.put(converted, 0, limited);
    }

    /**
     * convert the data
     *
     * @param data data
     * @return the byte data
     */
    public byte[] convert(byte[] data) {
        // A buffer large enough for every case
        if (mBuffer == null || mBuffer.length != 3 * sliceHeight * stride / 2 + padding) {
            // The size is 3/2 of stride times slice height, plus padding; 360x480 with no padding
            // gives 259200. The buffer is reallocated only when that size changes. The returned
            // array may be this shared buffer, so its contents hold only until the next call.
            mBuffer = new byte[3 * sliceHeight * stride / 2 + padding];
        }

        if (!planar) {
            if (sliceHeight == mHeight && stride == mWidth) {
                // Swaps the Cb and Cr panes
                if (!swapped) {
                    // NV21 chroma is interleaved V,U pairs after the Y plane. Swapping each pair
                    // in place gives U,V order and changes the caller's array. mBuffer[0] serves
                    // only as scratch space, and the Y copy below overwrites it.
                    for (int i = mSize; i < mSize + mSize / 2; i += 2) {
                        mBuffer[0] = data[i + 1];
                        data[i + 1] = data[i];
                        data[i] = mBuffer[0];
                    }
                }

                if (padding > 0) {
                    // Y goes at the start and chroma after the gap, at offset mSize + padding.
                    System.arraycopy(data, 0, mBuffer, 0, mSize);
                    System.arraycopy(data, mSize, mBuffer, mSize + padding, mSize / 2);
                    return mBuffer;
                }
                return data;
            }
        } else {
            if (sliceHeight == mHeight && stride == mWidth) {
                // De-interleave the cr and cb planes
                if (!swapped) {
                    // Each quarter-size plane holds mSize / 4 bytes, 43200 for 360x480. The second
                    // byte of every pair goes into the first plane and the first byte into the
                    // second.
                    for (int i = 0; i < mSize / 4; i++) {
                        mBuffer[i] = data[mSize + 2 * i + 1];
                        mBuffer[mSize / 4 + i] = data[mSize + 2 * i];
                    }
                } else {
                    for (int i = 0; i < mSize / 4; i++) {
                        mBuffer[i] = data[mSize + 2 * i];
                        mBuffer[mSize / 4 + i] = data[mSize + 2 * i + 1];
                    }
                }
                if (padding == 0) {
                    // The planar chroma is written back over the input's chroma region, so the
                    // caller's array is changed and returned.
                    System.arraycopy(mBuffer, 0, data, mSize, mSize / 2);
                } else {
                    // Move the chroma planes behind the padding before the Y plane overwrites them
                    System.arraycopy(mBuffer, 0, mBuffer, mSize + padding, mSize / 2);
                    System.arraycopy(data, 0, mBuffer, 0, mSize);
                    return mBuffer;
                }
            }
        }
        return data;
    }
}
