/*
 * Holds one frame's raw pixel bytes and its timestamp, passed to the handler in message.obj.
 */
package com.baidu.input.emotion.type.ar.armake;

public class FrameData {
    public byte[] data;
    public long timestamp;

    public FrameData(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }
}
