/*
 * A public class in the model package with no fields or methods.
 */
package com.baidu.input.voice.model;

public class VoiceFileLogHelper {
}
