/*
 * Does nothing for either call. It is the presenter's default strategy.
 */
package com.baidu.input.voice.presenter.devicevolume;

public class EmptyDeviceVolumeStrategy implements IDeviceVolumeStrategy {
    @Override
    public void lowerVolumeForVoice() {

    }

    @Override
    public void restoreVolume() {

    }
}
