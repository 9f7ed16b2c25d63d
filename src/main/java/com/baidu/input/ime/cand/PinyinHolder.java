/*
 * Plain holder for a pinyin string, its short form and a start/end position pair, where -1 means
 * unset.
 */
package com.baidu.input.ime.cand;

public class PinyinHolder {
    public String pinyin = null;
    public String shortPinyin = null;
    public int startPos = -1;
    public int endPos = -1;
}
