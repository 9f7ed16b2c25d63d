/*
 * Contract for committing a character with its candidate index and creating keyboard controllers.
 */
package com.baidu.input.cocomodule.core;

public interface IInputCore {

    /**
     * 输入
     */
    void commitChar(char ch, int candIndex);

    IKeyboardInputController createInputController();
}
