package com.baidu.input.ai.gesture;

/**
 * Decides whether the pull-down drawer may open.
 */
public interface IAiPullDownController {
    boolean isDrawerEnabled();

    boolean isDrawerStartEnabled(float x, float y);
}
