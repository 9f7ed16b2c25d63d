/*
 * Empty type for sound-effect parameters, implemented by TimePitchSoundConfig.
 */
package com.baidu.input.emotion.type.ar.armake.data;

public interface ISoundConfig {
}
