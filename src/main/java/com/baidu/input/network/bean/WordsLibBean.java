/*
 * Gson-mapped record for one recommended word library, with JSON keys that match the field names;
 * toString() lists all five fields on one line.
 */
package com.baidu.input.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 词库推荐相关信息类
 */
public class WordsLibBean {
    @SerializedName("downloadUrl") public String downloadUrl;
    @SerializedName("name") public String name;
    @SerializedName("description") public String description;
    /**
     * When the key is absent, Gson leaves this int at its default of 0.
     */
    @SerializedName("versionCode") public int versionCode;
    @SerializedName("md5") public String md5;

    @Override
    public String toString() {
        return "WordsLibBean{" + "downloadUrl='" + downloadUrl + '\'' + ", name='" + name + '\'' + ", description='"
                + description + '\'' + ", versionCode=" + versionCode + ", md5='" + md5 + '\'' + '}';
    }
}
