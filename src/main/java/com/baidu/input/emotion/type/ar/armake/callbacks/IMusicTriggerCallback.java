/*
 * Callback for a music trigger: audio URL, PlayType-annotated int, repeat flag and repeat count.
 */
package com.baidu.input.emotion.type.ar.armake.callbacks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMusicTriggerCallback {
    void onTrigger(String audioUrl, @PlayType int play, boolean repeat, int repeatTime);

    @Retention(RetentionPolicy.SOURCE)
    @interface PlayType {
    }
}
