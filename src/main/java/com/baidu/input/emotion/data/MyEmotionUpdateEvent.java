package com.baidu.input.emotion.data;

/**
 * Posted when the user's own AR emotions changed, so lists of them reload.
 */
public class MyEmotionUpdateEvent {
}
