package com.baidu.input.gamekeyboard.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameCorpusBean implements Serializable {
    @SerializedName("pkg_name")
    private String pkgName;
    private String title;
    private List<String> data;
    @SerializedName("size_switch")
    private boolean sizeSwitch;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public boolean isSizeSwitch() {
        return sizeSwitch;
    }

    public void setSizeSwitch(boolean sizeSwitch) {
        this.sizeSwitch = sizeSwitch;
    }
}
