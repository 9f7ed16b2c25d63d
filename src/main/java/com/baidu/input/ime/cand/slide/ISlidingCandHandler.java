/*
 * Empty marker interface; it declares nothing to implement.
 */
package com.baidu.input.ime.cand.slide;

public interface ISlidingCandHandler {
}
