/*
 * Immutable event that holds one associated flag, set once in the constructor and read through
 * isAssociated.
 */
package com.baidu.input.ime.pubevent;

public class EmotionAssociationEvent {

    private final boolean associated;

    public EmotionAssociationEvent(boolean associated) {
        this.associated = associated;
    }

    public boolean isAssociated() {
        return associated;
    }
}
