/*
 * Holds one entry of the special-browser interception data as read by Gson: a package name paired
 * with a list of Value records, each carrying a ctrid integer. Both classes are Serializable so
 * the list can be written to and reread from a cache file.
 */
package com.baidu.input.ime.browserintercept;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 特殊浏览器拦截
 *
 */
public class SpecialBrowserBean implements Serializable {
    private static final long serialVersionUID = 6573443689896831111L;
    @Expose
    @SerializedName("packageName")
    private String packageName;
    @Expose
    @SerializedName("value")
    private List<Value> value = null;

    public String getPackageName() {
        return packageName;
    }

    public List<Value> getValue() {
        return value;
    }

    /**
     * Value is an inner, non-static class, so serializing a Value also serializes its enclosing
     * SpecialBrowserBean.
     */
    public class Value implements Serializable{

        private static final long serialVersionUID = 6573443689896834444L;
        @Expose
        @SerializedName("ctrid")
        private Integer ctrid;

        public Integer getCtrid() {
            return ctrid;
        }

    }
}
