package com.baidu.input.ime.searchservice.bean;

import java.io.Serializable;

/**
 * A vertical search category of the hot word config: the prefix typed before a keyword, its hint,
 * the editor id sent with cloud requests and the words offered under it.
 */
public class VerticalCategoryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String prefix;
    private final String prefixFull;
    private final String hint;
    private final int editorId;
    private final String icon;
    private final String[] words;

    public VerticalCategoryBean(int id, String prefix, String prefixFull, String hint, int editorId, String icon,
                                String[] words) {
        this.id = id;
        this.prefix = prefix;
        this.prefixFull = prefixFull;
        this.hint = hint;
        this.editorId = editorId;
        this.icon = icon;
        this.words = words;
    }

    public int getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPrefixFull() {
        return prefixFull;
    }

    public String getHint() {
        return hint;
    }

    public int getEditorId() {
        return editorId;
    }

    public String getIcon() {
        return icon;
    }

    public String[] getWords() {
        return words;
    }
}
