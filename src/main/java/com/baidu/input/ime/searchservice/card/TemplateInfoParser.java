/*
 * Turns template-list JSON, from the server or the stored info file, into TemplateWrapper objects.
 * Malformed input never throws: parse returns whatever it built before the error, possibly an
 * empty list.
 */
package com.baidu.input.ime.searchservice.card;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateInfoParser implements IParser {

    @Override
    public Object parseData(Object object) {
        // The argument must be a String or null; anything else fails the cast.
        return parse((String)object);
    }

    /**
     * 解析模版信息：可选的 "error"（"0" 表示成功）、可选的 "search_tpl_version"（保存到偏好设置），
     * 以及 "data" 数组，每项包含 "tplid"、"tpl_version"、"tpl_url"、"op_status"。
     */
    public List<TemplateWrapper> parse(String jsonStr) {
        List<TemplateWrapper> templates = new ArrayList<>();
        if (jsonStr != null) {
            try {
                JSONObject rootObject = new JSONObject(jsonStr);
                // Any error value other than "0" skips everything and returns an empty list.
                if (!rootObject.has("error") || rootObject.getString("error").equals("0")) {
                    if (rootObject.has("search_tpl_version")) {
                        long version = rootObject.getLong("search_tpl_version");
                        // The version is stored before "data" is read, so it is saved even if the
                        // array later fails to parse.
                        PreferenceManager.defaultPreference.putLong(245, version).apply();
                    }
                    // A missing "data" key throws JSONException, which leaves the list empty.
                    JSONArray dataArray = rootObject.getJSONArray("data");
                    if (dataArray != null) {
                        // A malformed item stops the loop; items parsed before it are still
                        // returned.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject itemObject = dataArray.getJSONObject(i);
                            TemplateWrapper template = new TemplateWrapper();
                            if (itemObject.has("tplid"))
                                template.setId(itemObject.getString("tplid"));
                            if (itemObject.has("tpl_version"))
                                template.setVersion(itemObject.getString("tpl_version"));
                            if (itemObject.has("tpl_url"))
                                template.setUrl(itemObject.getString("tpl_url"));
                            if (itemObject.has("op_status"))
                                template.setOperation(itemObject.getString("op_status"));
                            // Items are added even with keys missing; those fields stay null.
                            templates.add(template);
                        }
                    }
                }
            } catch (JSONException e) { }
        }
        return templates;
    }
}
