/*
 * Gson model of a language list: a top-level "data" array whose items each describe one language.
 * An item carries the language code, version, download location and package size, plus the title,
 * content and button texts of a prompt. toString joins the items' own strings, each ending in a
 * newline, so a logged list shows one item per line.
 */
package com.baidu.input.ime.international.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LanguageListBean {
    @Expose
    @SerializedName("data")
    private List<LanguageItemBean> data = new ArrayList<>();

    public List<LanguageItemBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        String result = "";
        // Null or empty data gives an empty string instead of an exception.
        if (data != null && !data.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                builder.append(data.get(i).toString());
            }
            result = builder.toString();
        }

        return result;
    }

    public static class LanguageItemBean {
        /**
         * Numeric fields are boxed, so a missing key reads as null rather than 0.
         */
        @SerializedName("id")
        private Integer itemId;
        @SerializedName("name")
        private String name;
        @SerializedName("alias")
        private String alias;
        @SerializedName("language_code")
        private String languageCode;
        @SerializedName("version")
        private Integer version;
        /**
         * Like id and name, the package size has no getter and appears only in toString.
         */
        @SerializedName("package_size")
        private String packageSize;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("confirm")
        private String confirmText;
        @SerializedName("cancel")
        private String cancelText;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAlias() {
            return alias;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public Integer getVersion() {
            return version;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getConfirmText() {
            return confirmText;
        }

        public String getCancelText() {
            return cancelText;
        }

        @Override
        public String toString() {
            // The trailing newline puts each item on its own line when the outer toString
            // concatenates them.
            return "LanguageItemBean{"
                    + "id=" + itemId + ", name='" + name + '\''
                    + ", alias=" + alias + ", languageCode='" + languageCode + '\''
                    + ", version='" + version + '\'' + ", downloadUrl=" + downloadUrl
                    + '\'' + ", packageSize='" + packageSize + '\'' + '}'
                    + '\n';
        }
    }
}
