package com.baidu.input.ai.bean;

import java.util.ArrayList;

public class VoiceMemoSearchDetailBean {
    private ArrayList<String> userWordAnyWild;
    private String contentType;
    private String position;
    private String digit;

    public ArrayList<String> getUserWordAnyWild() {
        return userWordAnyWild;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPosition() {
        return position;
    }

    public String getDigit() {
        return digit;
    }
}
