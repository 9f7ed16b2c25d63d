/*
 * Base Gson-mapped whitelist entry holding the screen, r_text, style and s_text values.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import com.google.gson.annotations.SerializedName;

/**
 * 语音条白名单接口返回的实体类
 * 
 */
public class WhiteListBean {
    @SerializedName("screen")
    private Integer screen;
    /**
     * screen: 默认取3，若白名单接口未返回。
     */
    public Integer getScreen() {
        return screen == null ? 3 : screen;
    }

    @SerializedName("r_text")
    private String rText;

    public String getRText() {
        return rText;
    }

    @SerializedName("style")
    private Integer style=1;

    public Integer getStyle() {
        return style;
    }

    @SerializedName("s_text")
    private String sText;

    public String getSText() {
        return sText;
    }
}
