/*
 * Callback receiving an AR material together with a background-music path.
 */
package com.baidu.input.emotion.type.ar.armake.callbacks;

import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;

public interface IGetBGMCallback {
    void onBgmResult(ARMaterial arMaterial, String path);
}
