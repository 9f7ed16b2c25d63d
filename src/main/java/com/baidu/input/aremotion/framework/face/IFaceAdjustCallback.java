package com.baidu.input.aremotion.framework.face;

/**
 * Receives the landmarks found in a still image; status 0 on success, -2 when none were found.
 */
public interface IFaceAdjustCallback {
    void onFaceAdjust(FaceAdjustInfo info, int status);
}
