/*
 * Whitelist entry for address scenes that adds a single ctrid value to the fields inherited from
 * WhiteListBean and prints all of them in toString.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import com.google.gson.annotations.SerializedName;

/**
 * 地址白名单实体类
 */
public class VoiceAddressWhiteListBean extends WhiteListBean {

    /**
     * Boxed, so it stays null when the JSON has no ctrid.
     */
    @SerializedName("ctrid")
    private Integer ctrid;
    public Integer getCtrid() {
        return ctrid;
    }
    @Override
    public String toString() {
        return "VoiceAddressWhiteListBean{" +
                "ctrid=" + ctrid +
                ", rText='" + getRText() + '\'' +
                ", style=" + getStyle() +
                ", sText='" + getSText() + '\'' +
                ", screen= " + getScreen() +
                '}';
    }

}
