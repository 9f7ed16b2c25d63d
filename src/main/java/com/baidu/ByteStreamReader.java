/*
 * Reads unsigned bytes, shorts, ints and raw byte runs from an InputStream in a byte order fixed
 * at construction, counting consumed bytes in position. Each read makes one input.read call, into
 * the shared 4-byte buffer or a new array. It throws EOFException if that call returns fewer bytes
 * than needed, and only then advances position. Multi-byte values are built by masking each byte
 * with 0xff and OR-ing it shifted into place, most significant byte first for big endian.
 */
package com.baidu;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ByteStreamReader {

    private InputStream input;
    private ByteOrder byteOrder;
    /**
     * Scratch space sized for the widest fixed read of 4 bytes, reused by every read method of
     * this instance.
     */
    private byte[] buffer = new byte[4];

    // 当前输入流位置
    private int position = 0;

    public ByteStreamReader(InputStream stream, ByteOrder order) {
        // Only the two ByteOrder constants pass; a null order also fails here with
        // IllegalArgumentException.
        if (order != ByteOrder.BIG_ENDIAN
                && order != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException();
        }

        this.input = stream;
        this.byteOrder = order;
    }

    public int readUnsignedByte() throws IOException {
        int read = input.read(buffer, 0, 1);
        if (read != 1) {
            throw new EOFException();
        }

        ++position;
        return (buffer[0] & 0xff);
    }

    public int readShort() throws IOException {
        int read = input.read(buffer, 0, 2);
        if (read != 2) {
            throw new EOFException();
        }

        // Compound assignment narrows to short, so the returned int is sign-extended: big-endian
        // bytes 0xFF 0xFE give -2, whereas readUnsignedShort gives 65534.
        short number = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            number |= (buffer[1] & 0xff);
            number |= (buffer[0] & 0xff) << 8;
        } else {
            number |= (buffer[0] & 0xff);
            number |= (buffer[1] & 0xff) << 8;
        }

        position += 2;
        return number;
    }

    /**
     * Only overwrites the counter; the stream itself is not moved.
     */
    public void setPosition(int pos) {
        position = pos;
    }

    public int readInt() throws IOException {
        int read = input.read(buffer, 0, 4);
        if (read != 4) {
            throw new EOFException();
        }

        int number = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            number |= (buffer[3] & 0xff);
            number |= (buffer[2] & 0xff) << 8;
            number |= (buffer[1] & 0xff) << 16;
            number |= (buffer[0] & 0xff) << 24;
        } else {
            number |= (buffer[0] & 0xff);
            number |= (buffer[1] & 0xff) << 8;
            number |= (buffer[2] & 0xff) << 16;
            number |= (buffer[3] & 0xff) << 24;
        }

        position += 4;
        return number;
    }

    public int readUnsignedShort() throws IOException {
        int read = input.read(buffer, 0, 2);
        if (read != 2) {
            throw new EOFException();
        }

        int number = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            number |= (buffer[1] & 0xff);
            number |= ((buffer[0] & 0xff)) << 8;
        } else {
            number |= (buffer[0] & 0xff);
            number |= (buffer[1] & 0xff) << 8;
        }

        position += 2;
        return number;
    }

    public byte[] readBytes(int numOfBytes) throws IOException {
        byte[] result = new byte[numOfBytes];
        // A read that returns fewer than numOfBytes is treated as end of stream.
        int read = input.read(result);
        if (read != numOfBytes) {
            throw new EOFException();
        }

        position += numOfBytes;
        return result;
    }

    public long readUnsignedInt() throws IOException {
        int read = input.read(buffer, 0, 4);
        if (read != 4) {
            throw new EOFException();
        }

        long number = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            number |= (buffer[3] & 0xff);
            number |= (buffer[2] & 0xff) << 8;
            number |= (buffer[1] & 0xff) << 16;
            // The top byte is widened to long before its shift, so bytes 0xFF 0x00 0x00 0x01 give
            // 4278190081 rather than a negative value; the lower three shifts stay positive as
            // ints.
            number |= (long) (buffer[0] & 0xff) << 24;
        } else {
            number |= (buffer[0] & 0xff);
            number |= (buffer[1] & 0xff) << 8;
            number |= (buffer[2] & 0xff) << 16;
            number |= (long) (buffer[3] & 0xff) << 24;
        }

        position += 4;

        // 获取无符号整数值
        return number;
    }

    public int getPosition() {
        return position;
    }

    /**
     * A failure while closing is printed, not thrown, so callers never see an IOException from
     * close.
     */
    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
