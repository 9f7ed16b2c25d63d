/*
 * Reads a text asset and turns the key-shape JSON into KeyShapeInfo entries sorted by their
 * position field. readFileText supplies the text that parseKeyShapes expects: a JSON array whose
 * objects hold a position and an images object with keyboard and settings sub-objects, each naming
 * a file under normal.
 */
package com.baidu.input.theme.diy;

import android.content.Context;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyShapeInfoParser {

    /**
     * Joins the asset's lines with no separator, which keeps JSON parseable but drops line breaks.
     * Returns an empty string on IOException, which parseKeyShapes turns into a null list.
     */
    public String readFileText(Context context, String file) {
        StringBuilder stringBuilder = new StringBuilder();

        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            streamReader = new InputStreamReader(FileUtils.openAsset(context, file));

            reader = new BufferedReader(streamReader);
            String buf = null;
            while ((buf = reader.readLine()) != null) {
                stringBuilder.append(buf);
            }
        } catch (IOException e) {
            return "";
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(streamReader);
        }
        return stringBuilder.toString();
    }

    public List<KeyShapeInfo> parseKeyShapes(String content) {

        List<KeyShapeInfo> keyShapeInfos = null;
        // Null rather than an empty list for empty input, so callers must check for null.
        if (content == null || content.equals("")) {
            return keyShapeInfos;
        }

        keyShapeInfos = new ArrayList<KeyShapeInfo>();

        try {
            JSONArray keyshapeArray = new JSONArray(content);
            if (keyshapeArray != null) {
                // Every element becomes one entry even without images, in which case both names
                // stay null; a sub-object present without normal gives an empty name.
                for (int i = 0; i < keyshapeArray.length(); i++) {
                    JSONObject object = keyshapeArray.getJSONObject(i);
                    KeyShapeInfo keyShape = new KeyShapeInfo();
                    // A missing position becomes -1, which sorts ahead of any non-negative
                    // position.
                    keyShape.setPosition(object.optInt("position", -1));
                    JSONObject imgObj = object.optJSONObject("images");
                    if (imgObj != null) {
                        JSONObject keyboardObj = imgObj.optJSONObject("keyboard");
                        JSONObject settingsobj = imgObj.optJSONObject("settings");
                        if (keyboardObj != null) {
                            keyShape.setKeyboardImage(keyboardObj.optString("normal", ""));
                        }
                        if (settingsobj != null) {
                            keyShape.setSettingsImage(settingsobj.optString(
                                    "normal", ""));
                        }
                    }
                    keyShapeInfos.add(keyShape);
                }
            }
        } catch (JSONException e) {
        }

        // Ascending by position; Collections.sort is stable, so equal positions keep file order.
        // For example positions 3, -1, 1 come out as -1, 1, 3.
        Collections.sort(keyShapeInfos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPosition((KeyShapeInfo) lhs, (KeyShapeInfo) rhs);
            }

            public int compareByPosition(KeyShapeInfo keyShapeInfo, KeyShapeInfo another) {
                return keyShapeInfo.position - another.position;
            }

        });
        return keyShapeInfos;
    }

    /**
     * Inner class, so each instance keeps a reference to the parser that created it.
     */
    public class KeyShapeInfo {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        private String settingsImage;
        private String keyboardImage;

        public String getSettingsImage() {
            return settingsImage;
        }

        public void setSettingsImage(String settingsImage) {
            this.settingsImage = settingsImage;
        }

        public String getKeyboardImage() {
            return keyboardImage;
        }

        public void setKeyboardImage(String keyboardImage) {
            this.keyboardImage = keyboardImage;
        }

    }
}
