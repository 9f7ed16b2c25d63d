/*
 * Generic one-method callback that delivers a single result of type T.
 */
package com.baidu.input.skyhandwriting;

public interface IResultCallback<T> {
  void onResult(T result);
}
