/*
 * Answers a web query about a skin, returning JSON with "result", "install", "in_use" and "share".
 * handler parses "type" and "token" and picks the theme file extension from the type. It looks the
 * theme up through ThemeArranger and compares the token with the theme currently in use. It then
 * checks the share records that loadShareData reads into shareCache, and saveShareData writes them
 * back pruned. Any exception, including an empty token or a missing type, yields {"result":-1},
 * and the callback always fires.
 */
package com.baidu.input.ime.event;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询皮肤相关状态：是否安装，是否带分享.
 */
public class GetSkinStateHandler implements JSBridgeHandler {
    private String token;
    private int mType;
    /**
     * The key is (type, token) and the value is the timestamp string of the record; the map
     * persists across calls once the file has been seen.
     */
    private HashMap<Pair<Integer, String>, String> shareCache;

    @Override
    public void handler(String data, CallBackFunction function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject object = new JSONObject(data);
            parseParams(object);
            if (TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException("token is empty!");
            }
            // optInt returns -1 when "type" is absent or not numeric, so only a type of 0 or above
            // passes.
            if (mType < 0) {
                throw new IllegalArgumentException("type can not be empty!");
            }
            // Type 0 uses extension slot 1, and every other non-negative type uses slot 11 of
            // SkinPathUtil.exts.
            String ext = mType == 0 ? SkinPathUtil.exts[1] : SkinPathUtil.exts[11];

            ThemeInfo currTheme = ThemeArranger.getInstance().getThemeByName(token + ext);
            ThemeInfo uiTheme = ThemeArranger.getInstance().getCurrentTheme();

            // Only install states 3 and 4 count as installed; a theme that is absent or in any
            // other state reports false.
            boolean isInstalled = currTheme != null && (currTheme.installState == 4 || currTheme.installState == 3);
            // Compared by token alone, so the type does not affect "in_use".
            boolean inUse = uiTheme != null && uiTheme.token.equals(token);

            loadShareData();
            // The Pair key matches on both fields, so the same token stored under the other type
            // does not count.
            boolean isShare = shareCache != null && !shareCache.isEmpty()
                    && shareCache.get(new Pair<>(mType, token)) != null;

            result.put("result", 0);
            result.put("install", isInstalled);
            result.put("in_use", inUse);
            result.put("share", isShare);

            // Persists the pruned map, dropping records that loading rejected.
            saveShareData();
        } catch (Exception e) {
            try {
                result.put("result", -1);
            } catch (JSONException e1) {
            }
        } finally {
            if (null != function) {
                function.onCallBack(result.toString());
            }
        }
    }

    private void parseParams(JSONObject jsonObject) {
        mType = jsonObject.optInt("type", -1);
        // Missing "token" becomes an empty string, which the check in handler rejects.
        token = jsonObject.optString("token");
    }

    private void loadShareData() {
        File f = new File(FilesManager.getInstance().getFilePath("share_skin_data"));
        // If the file is absent, any map loaded by an earlier call is reused unchanged.
        if (!f.exists()) {
            return;
        }
        shareCache = new HashMap<>();

        BufferedReader in = null;
        long nowTime = System.currentTimeMillis();
        try {
            in = new BufferedReader(new FileReader(f));
            String line = null;
            while ((line = in.readLine()) != null) {
                String[] sharSet = line.split(",");
                // Lines are "type,token,epochMillis" and are kept for at most 30 days
                // (2,592,000,000 ms). A token containing a comma splits into more than three
                // parts, so its line is skipped.
                if (sharSet.length == 3 && nowTime
                        - Long.parseLong(sharSet[2]) <= 30L * 24 * 60 * 60 * 1000) {
                    shareCache.put(new Pair<>(Integer.parseInt(sharSet[0]), sharSet[1]),
                            sharSet[2]);
                }
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void saveShareData() {
        if (shareCache == null || shareCache.isEmpty()) {
            return;
        }

        File file = new File(FilesManager.getInstance().getFilePath("share_skin_data"));

        BufferedWriter out = null;
        try {
            // Truncates and rewrites the file from the map, one line per record in the same
            // three-field format.
            out = new BufferedWriter(new FileWriter(file));
            for (Map.Entry<Pair<Integer, String>, String> set : shareCache.entrySet()) {
                out.write(set.getKey().first + "," + set.getKey().second + "," + set.getValue() + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
