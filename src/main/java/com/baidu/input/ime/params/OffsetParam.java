/*
 * Computes a key's x and y offsets from its bounds, with a rescaling hook.
 */
package com.baidu.input.ime.params;

import android.graphics.Rect;

public interface OffsetParam {
    void resize(float hRatio, float vRatio);

    int getYOffset(Rect key);

    int getXOffset(Rect key);
}
