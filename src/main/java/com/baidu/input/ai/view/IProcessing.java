/*
 * Lets a view report whether it is currently busy processing.
 */
package com.baidu.input.ai.view;

/**
 * 标记为处理中的View
 */
public interface IProcessing {
    boolean isProcessing();
}
