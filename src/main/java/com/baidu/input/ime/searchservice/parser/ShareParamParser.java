package com.baidu.input.ime.searchservice.parser;

import com.baidu.input.layout.share.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the share parameters that a card or a picture hands over as JSON: "platform", "title",
 * "description", "url", "image", "thumb", "gif" and "video".
 */
public class ShareParamParser {

    /**
     * An empty ShareInfo for text that is not JSON.
     */
    public ShareInfo parse(String json) {
        ShareInfo info = new ShareInfo();
        if (json == null) {
            return info;
        }
        try {
            JSONObject object = new JSONObject(json);
            info.setPlatform(object.optString("platform", null));
            info.setTitle(object.optString("title", null));
            info.setDescription(object.optString("description", null));
            info.setUrl(object.optString("url", null));
            info.setImage(object.optString("image", null));
            info.setThumb(object.optString("thumb", null));
            info.setGifPath(object.optString("gif", null));
            info.setVideoUrl(object.optString("video", null));
        } catch (JSONException e) {
            // not JSON: nothing to share beyond the empty info
        }
        return info;
    }
}
