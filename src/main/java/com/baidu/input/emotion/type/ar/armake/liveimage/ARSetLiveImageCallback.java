/*
 * Reports a message and whether setting the live image succeeded.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

public interface ARSetLiveImageCallback {
    void onLiveImageSetted(String message, boolean isSuccess);
}
