/*
 * Holds one recommendation entry for a material, either read by Gson from the recommend_text,
 * recommend_pic and recommend_word keys or built within this package.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ARMaterialText implements Serializable {
    @SerializedName("recommend_text") private String recommendText;           //推荐说明文字
    @SerializedName("recommend_pic") private String recommendPic;            //推荐说明配图
    @SerializedName("recommend_word") private String recommendWord;          //推荐说明带连接文字
    private static final long serialVersionUID = 7295736044024651104L;

    public ARMaterialText() {
    }

    /**
     * The argument order is text, word, picture, unlike the field order, so callers must pass the
     * word before the picture.
     */
    ARMaterialText(String recommendText, String recommendWord, String recommendPic) {
        this.recommendText = recommendText;
        this.recommendWord = recommendWord;
        this.recommendPic = recommendPic;
    }

    public String getRecommendText() {
        return recommendText;
    }

    String getRecommendPic() {
        return recommendPic;
    }

    public String getRecommendWord() {
        return recommendWord;
    }
}
