package com.baidu.input.emotion.cocomodule;

/**
 * 表情模块对外接口
 */
public interface IEmotion {

    /**
     * Opens the emotion panel at the given type (0 emoji, 1 sym, 2 tietu, 3 ar).
     */
    void switchTab(int type);

    /**
     * Releases the views the module created for the keymap.
     */
    void detach();
}
