/*
 * Callbacks for clip content handling: click, styled-text success, or a failure message.
 */
package com.baidu.input.ime.front.smartclipboard.callback;

import android.text.SpannableStringBuilder;

/**
 * 剪贴板内容处理回调类
 */


public interface ClipContentCallback {
    void click();
    void success(SpannableStringBuilder emoContent);
    void fail(String msg);
}
