package com.baidu.input.ai.bean;

public class OpenClipTempleBean {
    private String tplid;
    private String query;
    private String content;

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
