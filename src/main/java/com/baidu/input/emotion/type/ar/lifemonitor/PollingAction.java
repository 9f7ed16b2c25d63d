/*
 * Generic interface with one type parameter and no methods.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

public interface PollingAction<T> {

}
