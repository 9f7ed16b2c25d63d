/*
 * Notified with the face character, bitmap and landmarks about to be set as the live image.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import android.graphics.Bitmap;

public interface LiveImageApplyCallbak {
    void onApply(int faceCharacter, Bitmap bitmap, ARFaceAdjustInfo faceAdjustInfo);
}
