package com.baidu.input.ai.gesture;

/**
 * Receives one float scroll amount per change.
 */
public interface ScrollDistanceCallback {
    /**
     * 滚动距离改变
     * @param oy 滚动量
     */
    void onScrollDistance(float oy);
}
