/*
 * Empty implementation of the marker interface, with no fields or methods of its own.
 */
package com.baidu.input.voice.presenter.voiceparam;

public class TestVoiceParamStrategy implements IVoiceParamStrategy {
}
