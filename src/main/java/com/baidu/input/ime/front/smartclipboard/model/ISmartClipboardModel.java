package com.baidu.input.ime.front.smartclipboard.model;

import com.baidu.input.ime.front.smartclipboard.callback.ClipContentCallback;
import com.baidu.input.ime.front.smartclipboard.callback.SegCallback;

/**
 * requestSeg sends the text without spaces or line breaks. dealWithClipContent wraps recognized
 * symbols in clickable spans.
 */
public interface ISmartClipboardModel {

    /**
     * 对应服务器请求方法
     * @param content 需要请求的内容
     * @param segCallback 成功失败的回调
     */
    void requestSeg(String content, SegCallback segCallback);

    /**
     * 识别剪贴板内容中是否有表情
     * @param content 剪贴板内容
     * @param callback 成功失败的回调
     */
    void dealWithClipContent(String content, ClipContentCallback callback);
}
