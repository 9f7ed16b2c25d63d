/*
 * Receives the merged face landmarks once the camera answers a face adjust request.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

public interface ARFaceAdjustCallback {
    void onAdjust(ARFaceAdjustInfo adjustInfo);
}
