package com.baidu.input.emotion.common;

/**
 * Posted when the input method window is hidden.
 */
public class WindowHiddenEvent {
}
