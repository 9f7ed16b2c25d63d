package com.baidu.input.ime.searchservice.parser;

import com.baidu.input.ai.bean.ImgKeyWordBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Reads the photo search keywords of an instruction, whose fields carry the names of
 * ImgKeyWordBean's.
 */
public class ImgKeyWordParser {

    /**
     * A bean without keywords for a missing item.
     */
    public ImgKeyWordBean parse(JsonObject item) {
        return new Gson().fromJson(item == null ? new JsonObject() : item, ImgKeyWordBean.class);
    }
}
