package com.baidu.input.ai.bean;

public class ImgFindKeyInformationTempleBean {
    private String tplid;
    private String query;
    private String title;
    private String result;

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
