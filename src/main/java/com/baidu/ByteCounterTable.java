package com.baidu;

import java.util.Arrays;

/**
 * Table of 16-bit little-endian counters stored in a byte array.
 */
public class ByteCounterTable {
    protected byte[] data;
    private boolean dirty = false;


    public ByteCounterTable(int size) {
        data = new byte[size];
    }

    public byte[] getData() {
        return data;
    }

    public void incrementAt(int pos) {
        int val = getValueAt(pos);
        if (val < 0xFFFF && val >= 0x0000) {
            ByteUtils.writeShortLe(data, pos, ++val);
            dirty = true;
        }
    }

    public int getValueAt(int pos) {
        return ByteUtils.readShortLe(data, pos);
    }

    public int getDataLength() {
        return data != null ? data.length : 0;
    }

    public void clear() {
        Arrays.fill(data, (byte) 0);
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

}
