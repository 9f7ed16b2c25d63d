/*
 * Event-bus event that carries a final int state and a final int code from its constructor;
 * getState returns the state, and isSticky returns false.
 */
package com.baidu.input.ime.pubevent;

import com.baidu.input.eventbus.IEvent;

public class VoiceRecognizeStateEvent implements IEvent {
    private final int mState;
    private final int mCode;

    public VoiceRecognizeStateEvent(int state, int code) {
        this.mState = state;
        this.mCode = code;
    }

    public int getState() {
        return mState;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
