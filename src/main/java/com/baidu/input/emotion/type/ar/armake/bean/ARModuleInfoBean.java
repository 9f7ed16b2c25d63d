/*
 * Gson model of module info: a string-to-string map under the key md5 and a render_version string.
 */
package com.baidu.input.emotion.type.ar.armake.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

public class ARModuleInfoBean {

    @SerializedName("md5")
    private Map<String, String> md5Map;

    @SerializedName("render_version")
    private String renderVersion;


    public Map<String, String> getMd5Map() {
        // An absent md5 key yields an immutable empty map rather than null.
        return md5Map == null ? Collections.emptyMap() : md5Map;
    }

    public String getRenderVersion() {
        return renderVersion;
    }
}
