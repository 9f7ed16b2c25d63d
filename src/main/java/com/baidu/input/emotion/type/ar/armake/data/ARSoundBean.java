/*
 * Gson response wrapper holding a list of ARSoundItem under data, plus emsg and ecode; only data
 * has a getter.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ARSoundBean {

    @SerializedName("data")
    private List<ARSoundItem> data;


    @SerializedName("emsg")
    private String emsg;

    @SerializedName("ecode")
    private int ecode;

    /**
     * Returns null when the response has no data key, a case TransSoundFunction checks.
     */
    public List<ARSoundItem> getData() {
        return data;
    }

    @Override
    public String toString() {
        return ("Response{" + "emsg = '" + emsg + '\'' + ",data = '" + data + '\'' + ",ecode = '" + ecode + '\'' + "}");
    }
}
