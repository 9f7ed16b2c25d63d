/*
 * Declares the one operation other components call to open the assistant.
 */
package com.baidu.input.cocomodule.ai;

public interface IAssistant {
    void openAssistant();
}
