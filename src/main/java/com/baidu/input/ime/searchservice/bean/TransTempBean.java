/*
 * Serializable translation-card payload filled through setters. Gson maps the body_content JSON
 * key onto bodyContent, while the other fields carry no annotation and follow the Gson instance's
 * field naming. The class declares no getters.
 */
package com.baidu.input.ime.searchservice.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *翻译卡片bean
 */

public class TransTempBean implements Serializable {
    /**
     * A fixed UID keeps serialized instances readable as long as the class keeps a compatible
     * shape.
     */
    private static final long serialVersionUID = 3473360135959925611L;

    @SerializedName("body_content")
    private String bodyContent;
    private String display;
    private String intent;
    private String keyword;
    private String query;
    private String tplid;
    private String translatedText;
    private String url;

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
