/*
 * Gson-mapped recommended image holding an id, thumbnail and original URLs, and both pairs of
 * dimensions. The class declares no accessors, so its fields are set only by reflective parsing.
 */
package com.baidu.input.emojis.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TietuRecommendBean implements Serializable {
    @SerializedName("original_pic")
    private String originUrl;

    @SerializedName("emoji_id")
    private String id;

    @SerializedName("pic")
    private String thumbUrl;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("o_width")
    private int originWidth;

    @SerializedName("o_height")
    private int originHeight;
}
