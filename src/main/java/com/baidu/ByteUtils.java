package com.baidu;

public class ByteUtils
{
  public static final int readShortLe(byte[] data, int offset) {
    int flag = -1;
    if (data != null && offset < data.length && offset + 1 < data.length) {
      flag = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }
    return flag;
  }

  public static final void writeShortLe(byte[] data, int offset, int val) {
    if (val >= 0) {
      if (data != null && offset < data.length && offset + 1 < data.length) {
        data[offset] = (byte) val;
        data[offset + 1] = (byte) (val >> 8);
      }
    }
  }
}
