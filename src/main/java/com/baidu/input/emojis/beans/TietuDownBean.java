/*
 * Gson target for a version string and the URL read from download_url.
 */
package com.baidu.input.emojis.beans;

import com.google.gson.annotations.SerializedName;

public class TietuDownBean {
    public String version;

    @SerializedName("download_url")
    public String downloadUrl;
}
