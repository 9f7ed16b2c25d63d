/*
 * Holds one camera frame: its bytes, size, data type and rotation. The byte buffer is reused
 * between frames and only reallocated when the incoming length changes.
 */
package com.baidu.input.skyhandwriting;

public class InputData {

  protected byte[] data;
  protected int width;
  protected int height;
  protected int cameraDataType;
  protected int rotationType;

  public InputData() {

  }

  /**
   * The argument order is data, type, width, height, rotation, which differs from the field order.
   * The bytes are always copied, so the caller keeps ownership of its own array.
   */
  public void set(byte[] data, int cameraDataType, int width, int height,
                  int rotateType) {
    this.cameraDataType = cameraDataType;
    this.width = width;
    this.height = height;
    this.rotationType = rotateType;
    if (this.data == null || this.data.length != data.length)
      this.data = new byte[data.length];
    System.arraycopy(data, 0, this.data, 0, data.length);
  }

  /**
   * If d is null or has no bytes, nothing changes. If copyData is false, only the size, type and
   * rotation are copied and this object keeps its current bytes.
   */
  public void copyFrom(InputData d, boolean copyData) {
    if (d != null && d.data != null) {
      if (copyData) {
        if (this.data == null || this.data.length != d.data.length)
          this.data = new byte[d.data.length];
        System.arraycopy(d.data, 0, this.data, 0, d.data.length);
      }
      this.width = d.width;
      this.height = d.height;
      this.cameraDataType = d.cameraDataType;
      this.rotationType = d.rotationType;
    }
  }
}
