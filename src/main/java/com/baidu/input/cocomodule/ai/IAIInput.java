package com.baidu.input.cocomodule.ai;

/**
 * The module that follows the keyboard's lifecycle for the AI input features.
 */
public interface IAIInput {
}
