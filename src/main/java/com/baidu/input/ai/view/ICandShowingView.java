/*
 * Switches a view into listen mode when true, otherwise out of it.
 */
package com.baidu.input.ai.view;

public interface ICandShowingView {
    /**
     * 切换显示模式。
     */
    void changeMode(boolean toListen);
}
