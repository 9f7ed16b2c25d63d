package com.baidu.input.ime.viewmanager.type;

/**
 * The windows of the keymap view manager: the candidate bar and the soft keyboard.
 */
public enum ViewType {
    TYPE_CAND,
    TYPE_SOFT
}
