/*
 * Holds the callback that share tasks use to report results.
 */
package com.baidu.input.emotion.type.ar.armake;

public class AREmotionShareHandler {

    public interface IShareCallback {
        void onShareResult(boolean result, String path);
    }
}
