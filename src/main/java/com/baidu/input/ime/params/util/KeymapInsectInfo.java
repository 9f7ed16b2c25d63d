/*
 * Holds a flag plus two lists, one of byte pairs and one of integer codes, each created on its
 * first add so it stays null until used.
 */
package com.baidu.input.ime.params.util;

import android.util.Pair;

import java.util.ArrayList;

public class KeymapInsectInfo {

    public boolean hasFlag;
    public ArrayList<Pair<Byte, Byte>> pairs;
    public ArrayList<Integer> codes;

    public void addPair(int code1, int code2) {
        if (pairs == null) {
            pairs = new ArrayList<>();
        }
        // Both codes are narrowed to byte, so values outside -128..127 wrap, e.g. 200 is stored as
        // -56.
        pairs.add(new Pair<>(Byte.valueOf((byte) code1), Byte.valueOf((byte) code2)));
    }

    public void addCode(int code) {
        if (codes == null) {
            codes = new ArrayList<>();
        }
        codes.add(Integer.valueOf(code));
    }
}
