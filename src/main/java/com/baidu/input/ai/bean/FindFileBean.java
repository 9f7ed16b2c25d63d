package com.baidu.input.ai.bean;

import java.util.ArrayList;

public class FindFileBean {
    private ArrayList<String> userWordAnyWild;
    private ArrayList<String> fileType;
    private String rangeStart;
    private String rangeEnd;

    public ArrayList<String> getUserWordAnyWild() {
        return userWordAnyWild;
    }

    public ArrayList<String> getFileType() {
        return fileType;
    }

    public String getRangeStart() {
        return rangeStart;
    }

    public String getRangeEnd() {
        return rangeEnd;
    }
}
