/*
 * Rearranges an NV21 frame (Y plane, then interleaved V,U bytes) into the chroma layout the
 * encoder's color format needs. setSize must come before convert, and setColorFormat chooses
 * planar (I420) or semi-planar (NV12) output. When the input size matches the frame size, convert
 * swaps or splits the chroma inside the caller's array, or builds a padded copy in an internal
 * buffer when padding is set; other sizes return the data unchanged. writeTo copies the result
 * into a ByteBuffer, cut to its capacity.
 */
package com.baidu.input.ime.aremotion.mediacodec;

import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

/**
 * Converts from NV21 to YUV420 semi planar or planar.
 */
public class NV21Convertor {

    private int inputWidth, inputHeight;
    private boolean isPlanar;
    private int padding;
    /**
     * Scratch buffer kept across calls, 3/2 frame bytes plus padding; reallocated only when that
     * size changes.
     */
    private byte[] mBuffer;
    /**
     * While false, chroma pairs are flipped from V,U to U,V.
     */
    private boolean swapUv = false;
    /**
     * Byte count of the Y plane; chroma starts at this offset.
     */
    private int mSize;
    private int mHeight;
    private int mWidth;

    /**
     * Also resets the input size to match, so setInputWidth and setInputHeight must be called
     * after it.
     */
    public void setSize(int mWidth, int mHeight) {
        this.mHeight = mHeight;
        this.mWidth = mWidth;

        inputHeight = mHeight;
        inputWidth = mWidth;
        mSize = this.mWidth * this.mHeight;
    }

    public void setInputWidth(int inputWidth) {
        this.inputWidth = inputWidth;
    }

    public void setInputHeight(int inputHeight) {
        this.inputHeight = inputHeight;
    }

    public void setPlanar(boolean planar) {
        isPlanar = planar;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Unlisted formats leave isPlanar as it was, false by default, meaning semi-planar.
     */
    public void setColorFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar://I420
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
     * Copies min(capacity, result length) bytes from the buffer's current position; the encoder
     * clears the buffer first, so capacity equals remaining space.
     */
    public void writeTo(byte[] nv21, ByteBuffer byteBuffer) {
        byte[] buffer = convert(nv21);
        byteBuffer.put(buffer, 0
                , byteBuffer.capacity() < buffer.length ? byteBuffer.capacity() : buffer.length);
    }

    /**
     * Changes the caller's array in place, and may return that array or mBuffer.
     */
    public byte[] convert(byte[] data) {
        // A buffer large enough for every case
        if (mBuffer == null || mBuffer.length != 3 * inputHeight * inputWidth / 2 + padding) {
            mBuffer = new byte[3 * inputHeight * inputWidth / 2 + padding];
        }

        if (!isPlanar) {
            if (inputHeight == mHeight && inputWidth == mWidth) {
                // Swaps U and V
                // NV21 to NV12
                if (!swapUv) {
                    // Swaps each byte pair in the chroma area, with mBuffer[0] as a temporary. For
                    // 4x2, mSize 8 swaps (8,9) and (10,11).
                    for (int i = mSize; i < mSize + mSize / 2; i += 2) {
                        mBuffer[0] = data[i + 1];
                        data[i + 1] = data[i];
                        data[i] = mBuffer[0];
                    }
                }
                if (padding > 0) {
                    System.arraycopy(data, 0, mBuffer, 0, mSize);
                    // Padding bytes go between the Y plane and the chroma.
                    System.arraycopy(data, mSize, mBuffer, mSize + padding, mSize / 2);
                    return mBuffer;
                }
                return data;
            }
        } else {
            if (inputHeight == mHeight && inputWidth == mWidth) {
                // De-interleave U and V
                // NV21 to I420
                if (!swapUv) {
                    // Stages U then V in mBuffer. For 4x2, mSize/4 = 2: U from data[9] and
                    // data[11] goes to mBuffer[0..1], and V from data[8] and data[10] goes to
                    // mBuffer[2..3].
                    for (int i = 0; i < mSize / 4; i += 1) {
                        mBuffer[i] = data[mSize + i * 2 + 1];//u
                        mBuffer[mSize / 4 + i] = data[mSize + i * 2];//v
                    }
                } else {
                    for (int i = 0; i < mSize / 4; i += 1) {
                        mBuffer[i] = data[mSize + i * 2];
                        mBuffer[mSize / 4 + i] = data[mSize + i * 2 + 1];
                    }
                }

                if (padding == 0) {
                    // Writes the staged U and V planes back over the chroma area of data.
                    System.arraycopy(mBuffer, 0, data, mSize, mSize / 2);
                    return data;

                } else {
                    // Chroma is moved to its padded offset first, because copying luma to the
                    // front of mBuffer would overwrite the staged chroma.
                    System.arraycopy(mBuffer, 0, mBuffer, mSize + padding, mSize / 2);
                    System.arraycopy(data, 0, mBuffer, 0, mSize);
                    return mBuffer;
                }

            }
        }
        // Reached when the sizes differ: the input is returned unchanged.
        return data;
    }
}
