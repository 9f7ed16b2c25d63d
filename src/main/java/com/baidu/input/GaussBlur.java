package com.baidu.input;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class GaussBlur {
}
