/*
 * Reports the AR package path and whether applying it to the live image succeeded.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

public interface ARSetARPkgLiveImageCallback {
    void onSettingCallback(String arPkgPath, boolean success);
}
