/*
 * Marks installed themes as having an update from a server JSON list, and keeps that state in a
 * file. applyThemeUpdateList turns each entry's token into a theme file name. When ThemeArranger
 * knows that theme, it stores the status, url and force flag on the shared ThemeInfo, and for the
 * current theme it may start a silent download. saveSkinUpdateFile writes every status-4 theme
 * through buildSkinUpdateJson into skin_update/skin_update, and loadSkinUpdateFile reads the same
 * token/is_skin/url layout back.
 */
package com.baidu.input.theme.update;

import android.text.TextUtils;

import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUpdateUtil {

    /**
     * Null or empty input returns at once, and a top-level parse failure is swallowed by the
     * catch, so no theme changes; a missing list also returns untouched.
     */
    public static void applyThemeUpdateList(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        ThemeInfo info = ThemeArranger.getInstance().getCurrentTheme();
        // Captured once before the loop; with no current theme it stays null, so the silent
        // download branch cannot run.
        String current = info != null ? info.token : null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();
            JSONObject obj;
            ThemeArranger themeArranger = ThemeArranger.getInstance();
            // Set at the first entry that matches the installed current theme, so later duplicate
            // entries for the same token never start a second download.
            boolean flag = false;
            for (int i = 0; i < count; ++i) {
                obj = jsonArray.optJSONObject(i);
                String token = obj.optString("token");
                int skin = obj.optInt("is_skin");
                String url = obj.optString("url");
                int silent = obj.optInt("silent_up");
                boolean forceUpdate = obj.optInt("force_update_client") == 1;
                // Any is_skin other than 1, including a missing key read as 0, counts as 0; for
                // example, is_skin 2 selects the extension at index 11.
                skin = skin == 1 ? 1 : 0;
                String fullName;
                if (skin != 0) {
                    fullName = token + SkinPathUtil.exts[1];
                } else {
                    fullName = token + SkinPathUtil.exts[11];
                }
                // Entries whose derived name matches no installed theme are skipped.
                ThemeInfo theme = themeArranger.getThemeByName(fullName);
                if (theme != null) {
                    // 4: 有可用更新
                    theme.status = 4;
                    theme.url = url;
                    theme.forceUpdate = forceUpdate;
                    if (!flag && current != null && token.equals(current)) {
                        flag = true;
                        // Downloads silently only when silent_up is 1 and force_update_client is
                        // not 1; otherwise the theme is only marked.
                        if (silent == 1 && !theme.forceUpdate) {
                            ThemeUpdateManager.getInstance().downloadTheme(fullName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Restores only status 4 and url, because forceUpdate is not stored in the file. A missing
     * file returns silently, and a read or JSON error stops the loop with the themes handled so
     * far still marked.
     */
    public static void loadSkinUpdateFile() {
        String updateFile = FilesManager.getInstance().getFilePath("skin_update/skin_update");
        File file = new File(updateFile);
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators, which JSON parsing tolerates because line
            // breaks between tokens are only whitespace.
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            JSONObject jsonObject = new JSONObject(builder.toString());
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            int count = jsonArray.length();
            JSONObject obj;
            for (int i = 0; i < count; ++i) {
                obj = jsonArray.optJSONObject(i);
                String token = obj.optString("token");
                int skin = obj.optInt("is_skin");
                String url = obj.optString("url");
                skin = skin == 1 ? 1 : 0;
                String fullName;
                // Uses the same name derivation as applyThemeUpdateList, so entries written by
                // buildSkinUpdateJson map back to the same themes.
                if (skin != 0) {
                    fullName = token + SkinPathUtil.exts[1];
                } else {
                    fullName = token + SkinPathUtil.exts[11];
                }
                ThemeInfo theme = ThemeArranger.getInstance().getThemeByName(fullName);
                if (theme != null) {
                    theme.status = 4;
                    theme.url = url;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Creates the directory and the file when they are missing, then replaces the file's content
     * with the current status-4 set; IO failures are swallowed.
     */
    public static void saveSkinUpdateFile() {
        String path = FilesManager.getInstance().getFilePath("skin_update/");
        String updateFile = FilesManager.getInstance().getFilePath("skin_update/skin_update");
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(updateFile);
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(buildSkinUpdateJson());
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds {"list":[...]} with one entry per non-null theme whose status is 4, giving
     * {"list":[]} when there are none. is_skin is 1 for type 4, the value the readers map to the
     * index-1 extension.
     */
    private static String buildSkinUpdateJson() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        ArrayList<ThemeInfo> list = ThemeArranger.getInstance().getThemeList();
        int count = list.size();
        boolean skin;
        ThemeInfo theme;
        JSONObject obj;
        try {
            for (int i = 0; i < count; ++i) {
                theme = list.get(i);
                if (theme != null && theme.status == 4) {
                    // 类型 4 为皮肤
                    skin = theme.type == 4;
                    obj = new JSONObject();
                    obj.put("token", theme.token);
                    obj.put("is_skin", skin ? 1 : 0);
                    obj.put("url", theme.url);
                    jsonArray.put(obj);
                }
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }
}
