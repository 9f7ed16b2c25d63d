/*
 * Generic Gson envelope for note-backup responses: an error number, an error message and a payload
 * of type T. The two nested classes are payload shapes, one holding a URL and one holding an
 * existence flag.
 */
package com.baidu.input.network.retrofit.beans;

import com.google.gson.annotations.SerializedName;

public class NoteBackupBean <T> {

    @SerializedName("errno")
    public int errno;

    @SerializedName("error")
    public String errorMessage;

    @SerializedName("data")
    public T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NoteBackupBean{" +
                "errno=" + errno +
                ", error='" + errorMessage + '\'' +
                ", data=" + data +
                '}';
    }

    public static class NoteBackupUrl {

        @SerializedName("url")
        public String url;
        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "NoteBackupUrl{" +
                    "url=" + url +
                    '}';
        }
    }

    public static class NoteBackupExist {

        @SerializedName("is_exist")
        public Integer isExist;

        public Integer getIsExist() {
            return isExist;
        }

        @Override
        public String toString() {
            return "NoteExist{" +
                    "is_exist=" + isExist +
                    '}';
        }
    }
}
