/*
 * Answers a web query about one emoji package, returning JSON with "result" (0 or -1), "install"
 * and "share". handler parses the id, asks the global EmojiPkgManager whether the package is
 * installed, and checks the share record file. That file goes through loadShareData into
 * shareCache, and saveShareData writes it back pruned. Any exception, including a missing id,
 * yields {"result":-1} only. The callback fires in every case from the finally block.
 */
package com.baidu.input.ime.event;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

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
 * 查询Emoji相关状态：是否安装，是否带分享.
 */
public class GetEmojiStateHandler implements JSBridgeHandler {
    /**
     * Set by parseParams on each call; -1 means the "id" field was absent or not an integer.
     */
    private int mId;
    /**
     * Maps an emoji id to the timestamp string of its share record. It stays null until the share
     * file is first found, and it is kept between calls.
     */
    private HashMap<Integer, String> shareCache;

    @Override
    public void handler(String data, CallBackFunction function) {
        JSONObject result = new JSONObject();
        try {
            JSONObject object = new JSONObject(data);
            parseParams(object);
            if (mId < 0) {
                throw new IllegalArgumentException("id is empty!");
            }

            // Creates the shared manager lazily, so this query also works before anything else has
            // set it up.
            if (Global.emojiPkgManager == null) {
                Global.emojiPkgManager = new EmojiPkgManager(Global.getAppContext());
            }

            // Package names are looked up as the decimal id string, for example id 12 becomes
            // "12".
            boolean isInstalled = Global.emojiPkgManager.containsPkg(mId + "");
            loadShareData();
            // Only the presence of a record counts; the stored timestamp value is not checked
            // again here.
            boolean isShare = shareCache != null && !shareCache.isEmpty()
                    && shareCache.get(mId) != null;

            result.put("result", 0);
            result.put("install", isInstalled);
            result.put("share", isShare);

            // Rewrites the file with only the records that survived loading, which drops expired
            // or unreadable lines.
            saveShareData();
        } catch (Exception e) {
            BDLog.i(e);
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
        mId = jsonObject.optInt("id", -1);
    }

    private void loadShareData() {
        File file = new File(FilesManager.getInstance().getFilePath("share_emoji_data"));
        // With no file, shareCache keeps whatever an earlier call loaded, or stays null on the
        // first call.
        if (!file.exists()) {
            return;
        }
        shareCache = new HashMap<>();

        BufferedReader in = null;
        long nowTime = System.currentTimeMillis();
        try {
            in = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = in.readLine()) != null) {
                String[] sharSet = line.split(",");
                // Each line is "id,epochMillis". Records are kept while they are at most 30 days
                // old, which is 2,592,000,000 ms. For example, a line stamped 1,000 ms ago is
                // kept, and one stamped 31 days ago is dropped.
                if (sharSet.length == 2 && nowTime - Long.parseLong(sharSet[1])
                        <= 30L * 24 * 60 * 60 * 1000) {
                    shareCache.put(Integer.parseInt(sharSet[0]), sharSet[1]);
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

        File file = new File(FilesManager.getInstance().getFilePath("share_emoji_data"));

        BufferedWriter out = null;
        try {
            // FileWriter truncates the file, so the written map replaces the previous contents
            // completely.
            out = new BufferedWriter(new FileWriter(file));
            for (Map.Entry<Integer, String> shareSet : shareCache.entrySet()) {
                out.write(shareSet.getKey() + "," + shareSet.getValue() + "\n");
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
