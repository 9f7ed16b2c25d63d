/*
 * Generic marker interface that declares no methods.
 */
package com.baidu.input.ime.cand.slide;

public interface ISlidingVisibleWindow<T> {

}
