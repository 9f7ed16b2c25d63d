/*
 * Stores template metadata as a JSON file, template.info, under the template directory. saveInfo
 * serializes an id-keyed map with toJsonString; loadTemplateInfo reads the file back through
 * TemplateInfoParser and indexById; loadFromAssets seeds the file from a bundled copy and then
 * loads it. Only tplid, tpl_version and tpl_url are written, so reloaded entries have a null
 * operation.
 */
package com.baidu.input.ime.searchservice.card;

import com.baidu.TextFileReader;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateInfoUtil {

    /**
     * Resolved once when the class is initialized, so FilesManager must be usable by then.
     */
    public static final String templateDir = FilesManager.getInstance().getFilePath("dynamic_template/");

    public static boolean saveInfo(Map<String, TemplateWrapper> newTemplateInfoMap) {
        boolean success;
        try {
            File file = new File(getInfoFilePath());
            String json = toJsonString(newTemplateInfoMap);
            // The file is deleted and rewritten (UTF-8) only once the text is built, so a
            // serialization error keeps the old contents; if writing then fails, they are gone.
            FileUtils.delete(file);
            success = FileUtils.writeString(json, file);
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static Map<String, TemplateWrapper> loadTemplateInfo() {
        Map<String, TemplateWrapper> newTemplateInfoMap = null;
        try {
            String json = TextFileReader.readString(getInfoFilePath());
            List<TemplateWrapper> parsedTemplateInfos = new TemplateInfoParser().parse(json);
            newTemplateInfoMap = indexById(parsedTemplateInfos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable file yields null, while unparseable content yields an empty map.
        return newTemplateInfoMap;
    }

    public static String getInfoFilePath() {
        return templateDir + "template.info";
    }

    public static String toJsonString(Map<String, TemplateWrapper> templateInfoMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // Map keys are not written; each entry's id comes from its value, and a null field is left
        // out by JSONObject.put, so it parses back as null.
        for (Map.Entry<String, TemplateWrapper> item : templateInfoMap.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("tplid", item.getValue().getId());
            object.put("tpl_version", item.getValue().getVersion());
            object.put("tpl_url", item.getValue().getUrl());
            array.put(object);
        }
        jsonObject.put("data", array);
        return jsonObject.toString();
    }

    public static Map<String, TemplateWrapper> indexById(List<TemplateWrapper> templateInfoList) {
        Map<String, TemplateWrapper> templateInfos = new HashMap<>();
        for (TemplateWrapper item : templateInfoList) {
            // A later duplicate id replaces an earlier one: ids a, b, a give two entries, with a
            // mapped to the third item.
            templateInfos.put(item.getId(), item);
        }
        return templateInfos;
    }

    public static Map<String, TemplateWrapper> loadFromAssets() {
        Map<String, TemplateWrapper> localTemplateInfo = null;
        try {
            File file = new File(getInfoFilePath());
            FileUtils.createNewFile(file);
            try (InputStream is = FileUtils.openAsset(Global.imeService.getApplicationContext(), "template/template.info");
                 FileOutputStream out = FileUtils.openOutputStream(file, false)) {
                // If no output stream could be opened, nothing is copied or loaded and null is
                // returned.
                if (out != null) {
                    // copyBytes closes both streams, so the file is complete before it is read.
                    IOUtils.copyBytes(is, out, 0, is.available(), 1024);
                    localTemplateInfo = loadTemplateInfo();
                }
            }
        } catch (IOException ignored) {

        }
        // Null means the file could not be seeded or read; any IOException ends up here as null.
        return localTemplateInfo;
    }
}
