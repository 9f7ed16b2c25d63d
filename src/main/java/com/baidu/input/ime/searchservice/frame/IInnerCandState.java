/*
 * Voice-entry queries shared by the candidate states and their inner helper.
 */
package com.baidu.input.ime.searchservice.frame;

public interface IInnerCandState {
    boolean isVoiceShown();

    void refreshVoiceState();
}
