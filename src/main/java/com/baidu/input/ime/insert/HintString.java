/*
 * Mutable pair of a content string and a flag saying whether it came from an intent extra. The
 * flag is fixed at construction, while setContent can replace the content.
 */
package com.baidu.input.ime.insert;

/**
 * 浮动提示框显示的内容 (url或者text)以及来源 (来自intent/默认)
 *
 */
public class HintString {
    /* 内容 */
    private String content;

    /* 内容是否来自intent extra */
    private boolean fromExtra;

    public HintString(String string, boolean fromExtra) {
        super();
        this.content = string;
        this.fromExtra = fromExtra;
    }

    public String getContent() {
        return content;
    }

    public boolean getFromExtra() {
        return fromExtra;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
