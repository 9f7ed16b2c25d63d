/*
 * Callback for handwriting state changes; start is true when it begins.
 */
package com.baidu.input.ai.state;

public interface SkyHandwritingStateListener {
    void onSkyHandwritingStateChange(boolean start);
}
