/*
 * Plain event that carries a public, mutable content string, stored as given, null included.
 */
package com.baidu.input.ime.pubevent;

public class ShowSegClipboardEvent {
    public String content;

    public ShowSegClipboardEvent(String content) {
        this.content = content;
    }
}
