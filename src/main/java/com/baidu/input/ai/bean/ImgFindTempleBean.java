package com.baidu.input.ai.bean;

public class ImgFindTempleBean {
    private String tplid;
    private String query;
    private String image;

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
