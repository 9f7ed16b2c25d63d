/*
 * Gson-mapped description of one image entry: name, candidate extension, id, size, type, display
 * order, description and its submit variants.
 */
package com.baidu.input.emojis.beans;

import com.baidu.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TietuInfo implements Serializable {
    @SerializedName("Name")
    public String Name;
    @SerializedName("Cand")
    public String Cand;
    @SerializedName("Id")
    public String Id;
    @SerializedName("Size")
    public String Size;
    @SerializedName("Type")
    public int Type;

    @SerializedName("picture_order")
    public int order;

    @SerializedName("Submit")
    public List<SubmitInfo> mSubmitInfos;

    @SerializedName("Des")
    public String Des;

    /**
     * Gson skips this map through the Exclude strategy; TietuRecentManager copies it into
     * mSubmitInfos so the data is saved.
     */
    @Exclude
    public HashMap<String, SubmitInfo> submitInfo;
}
