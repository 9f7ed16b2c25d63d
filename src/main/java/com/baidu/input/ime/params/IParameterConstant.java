package com.baidu.input.ime.params;

/**
 * Marks the skin parameter classes.
 */
public interface IParameterConstant {
}
