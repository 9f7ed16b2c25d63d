/*
 * Receives the events sent to the tag it reports through getArTag.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

public interface LifeObserver {
    void onEvent(EventInterface event, String tag, Object data);
    String getArTag();
}
