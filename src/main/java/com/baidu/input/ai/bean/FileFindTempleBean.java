package com.baidu.input.ai.bean;

public class FileFindTempleBean {
    private String tplid;
    private String query;
    private String title;
    private String type;
    private String size;
    private String time;
    private String leftBottomImg;
    private String data;

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLeftBottomImg(String leftBottomImg) {
        this.leftBottomImg = leftBottomImg;
    }

    public void setData(String data) {
        this.data = data;
    }
}
