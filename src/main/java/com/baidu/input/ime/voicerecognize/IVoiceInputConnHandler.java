package com.baidu.input.ime.voicerecognize;

/**
 * Marks the voice parts that write recognised text into the current input connection.
 */
public interface IVoiceInputConnHandler {
}
