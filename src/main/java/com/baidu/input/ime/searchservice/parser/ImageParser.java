package com.baidu.input.ime.searchservice.parser;

import com.baidu.input.ime.searchservice.bean.ImageBean;

import org.json.JSONObject;

/**
 * Reads a picture of a card: "url", its size "width" and "height", "large_url" for the preview and
 * "share_url" for sharing; the two fall back to "url".
 */
public class ImageParser {

    /**
     * Null when the item is null or has no url.
     */
    public ImageBean parse(JSONObject item) {
        if (item == null) {
            return null;
        }
        String url = item.optString("url", null);
        if (url == null) {
            return null;
        }
        return new ImageBean(item.optInt("width"), item.optInt("height"), url,
                item.optString("share_url", url), item.optString("large_url", url));
    }
}
