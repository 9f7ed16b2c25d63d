package com.baidu.input.ime.event;

import android.content.Context;

/**
 * 运营平台事件解析器.
 */
public interface IOperatingParser {

    /**
     * 解析.
     * @param data 解析所需参数
     * @return 是否成功
     */
    boolean parse(String data, Context context);

    String getCallbackName();

    String getCallbackParam();

    boolean needCallback();

    void reset();

    void cancel();
}
