/*
 * Marker interface with no methods, so implementing it adds no behavior.
 */
package com.baidu.input.voice.presenter.voiceparam;

public interface IVoiceParamStrategy {
}
