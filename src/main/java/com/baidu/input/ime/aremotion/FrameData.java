/*
 * Carries one frame's raw pixel bytes and a timestamp, left 0 by the one-argument constructor.
 */
package com.baidu.input.ime.aremotion;

public class FrameData {
    public byte[] data;
    public long timestamp;

    public FrameData(byte[] data) {
        this.data = data;
    }

    public FrameData(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }
}
