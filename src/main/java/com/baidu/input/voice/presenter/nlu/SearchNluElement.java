/*
 * Turns a JSON result into a search result only when its intent is exactly "search" and it has an
 * "object" member. The search text comes from object.content; a null root, any other intent or a
 * missing object yields null.
 */
package com.baidu.input.voice.presenter.nlu;

import org.json.JSONObject;

/**
 * 条目类型：开始搜索相关的语义识别
 *
 */

public class SearchNluElement extends NluResultElement {

    private String keyword;

    private SearchNluElement(JSONObject root) {
        super(root);
        domain = 4;
    }

    /**
     * 开始搜索，intent 为 "search"，搜索内容取自 object.content
     */

    public static NluResultElement fromJson(JSONObject root) {
        NluResultElement element = null;
        if (root != null) {
            String intent = root.optString("intent");
            if ("search".equals(intent)) {
                JSONObject objObj = root.optJSONObject("object");
                if (objObj != null) {
                    SearchNluElement e = new SearchNluElement(root);
                    // optString yields "" when content is missing, so a returned element can hold
                    // an empty keyword.
                    e.keyword = objObj.optString("content");
                    element = e;
                }
            }
        }
        return element;
    }

    public String getKeyword() {
        return keyword;
    }
}
