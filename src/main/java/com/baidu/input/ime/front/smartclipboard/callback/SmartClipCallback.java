/*
 * Single close() hook, called at the end of SmartClipboardDialog.dismiss().
 */
package com.baidu.input.ime.front.smartclipboard.callback;

public interface SmartClipCallback {
    void close();
}
