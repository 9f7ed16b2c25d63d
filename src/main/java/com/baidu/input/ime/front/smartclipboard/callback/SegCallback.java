/*
 * Receives segmented words as a list, or a failure message.
 */
package com.baidu.input.ime.front.smartclipboard.callback;

import java.util.List;

/**
 * 分词回调函数
 */


public interface SegCallback {
    void segRequestSuccess(List<String> segList);
    void segRequestFail(String msg);
}
