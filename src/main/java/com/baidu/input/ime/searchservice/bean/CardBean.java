/*
 * Immutable value holding a card's template id, its JSON payload and whether it is local; the
 * two-argument constructor marks it not local. The JSON object is kept as passed.
 */
package com.baidu.input.ime.searchservice.bean;

import org.json.JSONObject;

/**
 * 卡片信息
 */

public class CardBean {
    private final String templateId;
    private final boolean isLocal;
    private final JSONObject jsonObject;

    public CardBean(String templateId, JSONObject jsonObject) {
        this(templateId, false, jsonObject);
    }

    public CardBean(String templateId, boolean isLocal, JSONObject jsonObject) {
        this.templateId = templateId;
        this.isLocal = isLocal;
        this.jsonObject = jsonObject;
    }

    public String getTemplateId() {
        return templateId;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public boolean isLocal() {
        return isLocal;
    }
}
