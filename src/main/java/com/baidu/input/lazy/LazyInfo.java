/*
 * Holds one lazy corpus's metadata and its phrase list. Equality and hash use id alone, so indexOf
 * and hashed collections treat infos with the same id as one, whatever their version or contents.
 */
package com.baidu.input.lazy;

import java.util.ArrayList;

/**
 * @Description: 懒人语料基础类
 */
public class LazyInfo {
    public int id;
    public String mName;
    public int version;
    public String mImeCode;
    public ArrayList<Content> contents;
    public String app;
    /**
     * Stays 0 unless mergeLocalCorpus sets it: 1 for a replaced corpus, 2 for an added one.
     */
    public int flag = 0;
    public boolean hide;
    public String customIds;

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LazyInfo)) {
            return false;
        }
        return ((LazyInfo) o).id == id;
    }

    /**
     *  语料项
     */
    public static class Content {
        public String text;

        @Override
        public int hashCode() {
            return text == null ? 0 : text.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof Content) {
                // Two null texts count as equal; otherwise texts are compared with String.equals.
                return text == null ? (text == ((Content) o).text) : text.equals(((Content) o).text);
            }
            return super.equals(o);
        }
    }
}
