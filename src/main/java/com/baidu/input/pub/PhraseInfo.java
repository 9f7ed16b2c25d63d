package com.baidu.input.pub;

/**
 * A phrase of the core's phrase list: the text, the code typed for it, its position among the
 * candidates and its group.
 */
public class PhraseInfo {
    public String word;
    public String code;
    public int pos;
    public int group_id;
}
