/*
 * Immutable suggestion entry pairing a type code with its text; isHistory groups the two history
 * types.
 */
package com.baidu.input.ime.searchservice.bean;

/**
 * 词条类型
 */

public class SuggestBean {
    public static final int TYPE_COMMENDATORY_CLIPBOARD = 0;
    public static final int TYPE_COMMENDATORY_ACS = 1;
    public static final int TYPE_COMMENDATORY_HOTWORD = 2;
    public static final int TYPE_COMMENDATORY_HISTORY = 3;
    public static final int TYPE_COMMENDATORY_EDITOR = 4;
    public static final int TYPE_COMMENDATORY_CATEGORY = 5;
    public static final int TYPE_SEARCH_WISE = 6;
    public static final int TYPE_SEARCH_HISTORY = 7;
    /**
     * Indexed by the type codes above, 0 to 7, to name each suggestion's source. Types 3 and 7
     * both give "History", and a code outside 0 to 7 would throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] WATERFLOW_SUG_SRC_STRING = {
            "ClipBoard",//0
            "ACS",//1
            "HotWord",//2
            "History",//3
            "Editor",//4
            "Category",//5
            "SUG",//6
            "History"//7
    };
    private final int type;
    private final String content;

    public SuggestBean(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public boolean isHistory() {
        // True only for types 3 and 7, whatever the content.
        return TYPE_SEARCH_HISTORY == type || TYPE_COMMENDATORY_HISTORY == type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SuggestBean{" +
                "type=" + type +
                ", content='" + content + '\'' +
                '}';
    }
}
