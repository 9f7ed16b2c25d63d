package com.baidu.facemoji.subtype;

/**
 * Posted when the enabled subtypes or the current one change.
 */
public final class SubtypeChangeEvent {
    public static final SubtypeChangeEvent INSTANCE = new SubtypeChangeEvent();

    private SubtypeChangeEvent() {
    }
}
