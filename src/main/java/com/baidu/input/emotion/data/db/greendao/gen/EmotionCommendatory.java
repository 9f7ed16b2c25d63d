/*
 * Wraps the list of emoji id strings under the JSON key emoji; toString prints that list, or an
 * empty string when CollectionUtil.isEmpty reports no ids.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import com.google.gson.annotations.SerializedName;
import com.baidu.input.common.utils.CollectionUtil;

import java.util.List;

public class EmotionCommendatory {

    @SerializedName("emoji")
    private List<String> emojiIds;

    public List<String> getEmojiIds() {
        return emojiIds;
    }

    @Override
    public String toString() {
        return !CollectionUtil.isEmpty(emojiIds) ? emojiIds.toString() : "";
    }

}
