package com.baidu.input.layout.widget;

/**
 * Reads a search-hint reply and keeps the hints it held.
 */
public interface HintHolder {
    String[] getHints();

    boolean parse(String content);
}
