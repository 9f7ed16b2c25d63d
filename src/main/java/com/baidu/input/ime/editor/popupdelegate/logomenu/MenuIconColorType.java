package com.baidu.input.ime.editor.popupdelegate.logomenu;

/**
 * How a logo menu icon is tinted: with the normal color, with the highlight color when its
 * state is on, or not tinted at all.
 */
public enum MenuIconColorType {
    NORMAL,
    HIGHLIGHT,
    NULL
}
