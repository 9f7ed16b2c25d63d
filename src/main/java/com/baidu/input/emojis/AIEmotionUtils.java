/*
 * Reads fields from JSON emotion items such as those built by AIEmotionQuery. Missing optional
 * fields fall back to defaults: emotion type 1314, width and height 0, and an empty pic url when
 * neither pic nor video is present.
 */
package com.baidu.input.emojis;

import com.google.gson.JsonObject;

public class AIEmotionUtils {
    // 是否是贴图
    public static boolean hasEmojiId(JsonObject emotionItem) {
        // Among the items AIEmotionQuery builds locally, this is true for those from
        // convertEmotion, which sets emoji_id, and false for AR items from convertArEmoji.
        return emotionItem.has("emoji_id");
    }

    /**
     * Needs emoji_id to be present, so call hasEmojiId first.
     */
    public static String getEmojiId(JsonObject emotionItem) {
        return emotionItem.get("emoji_id").getAsString();
    }

    public static String getTplId(JsonObject emotionItem) {
        return emotionItem.get("tplid").getAsString();
    }

    public static int getEmotionType(JsonObject emotionItem) {
        return emotionItem.has("emotion_type") ? emotionItem.get("emotion_type").getAsInt() : 1314;
    }

    public static String getPicUrl(JsonObject emotionItem) {
        if (emotionItem.has("pic")) {
            return emotionItem.get("pic").getAsString();
        } else if (emotionItem.has("video")) {
            return emotionItem.get("video").getAsString();
        } else {
            return "";
        }
    }

    public static int getWidth(JsonObject emotionItem) {
        return emotionItem.has("width") ? emotionItem.get("width").getAsInt() : 0;
    }

    public static int getHeight(JsonObject emotionItem) {
        return emotionItem.has("height") ? emotionItem.get("height").getAsInt() : 0;
    }

}
