package com.baidu.input.ai.bean;

public class VoiceMemoShowBean {
    private String tplid;
    private String title;
    private String txt;
    private String display;

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
