/*
 * Generic single-method callback that hands back the list produced by an AR emoji query.
 */
package com.baidu.input.emotion.data.manager.ar;

import java.util.List;

/**
 * <p>Description: 查询结果回调， return也在IO线程，需要自己处理</p>
 */
public interface AREmojiResultListener<T> {
    void onResult(List<T> list);
}
