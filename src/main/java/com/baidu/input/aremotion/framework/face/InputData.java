package com.baidu.input.aremotion.framework.face;

/**
 * One camera frame with its size, pixel format and rotation.
 */
public class InputData {

    private byte[] data;
    private int width;
    private int height;
    private int cameraDataType;
    private int rotationType;

    /**
     * Copies the frame, so the caller may reuse its array. The buffer is reallocated only when the
     * length changes.
     */
    public void set(byte[] data, int width, int height, int cameraDataType, int rotationType) {
        this.width = width;
        this.height = height;
        this.cameraDataType = cameraDataType;
        this.rotationType = rotationType;
        if (this.data == null || this.data.length != data.length) {
            this.data = new byte[data.length];
        }
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    /**
     * Does nothing when d or its data is null. With copyData false, only the sizes and type codes
     * are taken.
     */
    public void copy(InputData d, boolean copyData) {
        if (d != null && d.data != null) {
            if (copyData) {
                if (this.data == null || this.data.length != d.data.length) {
                    this.data = new byte[d.data.length];
                }
                System.arraycopy(d.data, 0, this.data, 0, d.data.length);
            }
            this.width = d.width;
            this.height = d.height;
            this.cameraDataType = d.cameraDataType;
            this.rotationType = d.rotationType;
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCameraDataType() {
        return cameraDataType;
    }

    public int getRotationType() {
        return rotationType;
    }
}
