/*
 * Gson model for a hot-patch response: a list of patch items, each carrying id, title, version
 * code, file, MD5 and network type. Getters on the items turn missing numeric fields into fixed
 * defaults, and toString on the outer bean joins the items' text.
 */
package com.baidu.input.network.retrofit.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 热修复返回bean
 */
public class HotPatchClassicBean {

    @Expose
    @SerializedName("data")
    private List<HotPatchItemBean> data = new ArrayList<>();

    public List<HotPatchItemBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Null or empty data yields an empty string; otherwise each item's text, which already
        // ends in a newline, is appended in list order.
        String result = "";
        if (data != null && !data.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                sb.append(data.get(i).toString());
            }
            result = sb.toString();
        }
        return result;
    }

    public static class HotPatchItemBean {

        @Expose
        @SerializedName("id")
        private Integer patchId;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("version_code")
        private Integer versionCode;
        @Expose
        @SerializedName("file")
        private String file;
        @Expose
        @SerializedName("md5")
        private String md5;
        @SerializedName("res_net")
        private Integer netType;

        public Integer getPatchId() {
            // An absent id reads as -1, so callers never unbox null; getVersionCode below follows
            // the same rule.
            return patchId == null ? -1 : patchId;
        }

        public Integer getVersionCode() {
            return versionCode == null ? -1 : versionCode;
        }

        public String getFile() {
            return file;
        }

        public String getMd5() {
            return md5;
        }

        public int  getNetType() {
            return netType == null ? 0 : netType;
        }

        @Override
        public String toString() {
            return "HotPatchItemBean{" +
                    "id=" + patchId +
                    ", title=\'" + title + '\'' +
                    ", versionCode=" + versionCode +
                    ", file=\'" + file + '\'' +
                    ", md5=\'" + md5 + '\'' +
                    ", netType=" + netType +
                    '}' + "\n";
        }
    }
}
