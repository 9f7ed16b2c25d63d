/*
 * Reports the outcome of SoundMagicManager.process: success, or failure with a reason.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

public interface SoundProcessListener {
    void onProcessSuccess();

    void onProcessFailed(String msg);
}
