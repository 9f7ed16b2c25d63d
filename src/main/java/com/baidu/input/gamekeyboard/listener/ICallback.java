/*
 * Single-method callback that hands back one result of type T.
 */
package com.baidu.input.gamekeyboard.listener;

public interface ICallback<T> {
    void onResult(T t);
}
