/*
 * Gson-mapped record of one submittable image variant, holding value, size and type, plus the app
 * key that TietuRecentManager fills in from a map key.
 */
package com.baidu.input.emojis.beans;

import com.google.gson.annotations.SerializedName;

public class SubmitInfo {
    public SubmitInfo(String val, String size, int type) {
        this.mValue = val;
        this.mSize = size;
        this.mType = type;
    }
    @SerializedName("Value")
    public String mValue;
    @SerializedName("Size")
    public String mSize;
    @SerializedName("Type")
    public int mType;

    @SerializedName("App")
    public String mApp;
}
