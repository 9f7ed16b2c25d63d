/*
 * Holds fill words; without @SerializedName, Gson under default naming maps the JSON key
 * "fillData" by field name.
 */
package com.baidu.input.network.retrofit.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音纠错下词bean
 */
public class VoiceCorrectHintBean {

    private List<String> fillData = new ArrayList<>();

    public List<String> getFillData() {
        return fillData;
    }
}
