package com.baidu.input.gamekeyboard.beans;

import java.util.List;

public class HarmonyCorpusBean {
    private List<List<String>> replaceLists;

    public List<List<String>> getReplaceLists() {
        return replaceLists;
    }
}
