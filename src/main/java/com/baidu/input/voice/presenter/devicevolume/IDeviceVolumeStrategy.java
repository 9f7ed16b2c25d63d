/*
 * Two hooks: lower device volume for voice input, then restore it.
 */
package com.baidu.input.voice.presenter.devicevolume;

public interface IDeviceVolumeStrategy {
    void lowerVolumeForVoice();

    void restoreVolume();
}
