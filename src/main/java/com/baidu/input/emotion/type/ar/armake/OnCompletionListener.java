/*
 * Callback for a finished task: Mp4EncoderByMuxer passes 0 when the task ran and -1 when it was
 * rejected.
 */
package com.baidu.input.emotion.type.ar.armake;

public interface OnCompletionListener {
    void onComplete(int code);
}
