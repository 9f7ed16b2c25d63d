package com.baidu.input.pub;

/**
 * A group of the core's phrase list.
 */
public class PhraseGPInfo {
    public String word;
    public String summary;
    public boolean is_open;
    public int phrase_cnt;
    public int index;
    public int group_id;
}
