/*
 * Rewrites committed text, given the composing candidate, which may be null.
 */
package com.baidu.input.fakeview;

public interface OnFilterListener {
    String filterText(String content, String candidate);
}
