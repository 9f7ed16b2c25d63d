package com.baidu.input.ime.params.anim;

/**
 * Receives the frame pulses of TimingPulse.
 */
public interface IPulseReceiver {

    /**
     * Returns true when no more pulses are wanted.
     */
    boolean onPulse(long frameTime);
}
