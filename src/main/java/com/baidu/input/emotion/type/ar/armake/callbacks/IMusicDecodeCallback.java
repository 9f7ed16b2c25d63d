/*
 * Single-method callback delivering one path string from music decoding.
 */
package com.baidu.input.emotion.type.ar.armake.callbacks;

public interface IMusicDecodeCallback {
    void onDecode(String normalPath);
}
