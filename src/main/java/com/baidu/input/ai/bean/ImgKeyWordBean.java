package com.baidu.input.ai.bean;

import java.util.ArrayList;

public class ImgKeyWordBean {
    private ArrayList<String> searchType;
    private ArrayList<String> tag;
    private ArrayList<String> contentText;
    private ArrayList<String> talkObject;
    private ArrayList<String> userScreenShot;
    private Long fromTime;
    private Long toTime;

    public ArrayList<String> getSearchType() {
        return searchType;
    }

    public ArrayList<String> getTag() {
        return tag;
    }

    public ArrayList<String> getContentText() {
        return contentText;
    }

    public ArrayList<String> getTalkObject() {
        return talkObject;
    }

    public ArrayList<String> getUserScreenShot() {
        return userScreenShot;
    }

    public Long getFromTime() {
        return fromTime;
    }

    public Long getToTime() {
        return toTime;
    }
}
