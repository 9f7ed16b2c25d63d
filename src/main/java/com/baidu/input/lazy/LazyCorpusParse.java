/*
 * Reads lazy-corpus JSON, either from app assets or from the file system, and turns it into
 * LazyInfo objects; it also writes LazyInfo back out as JSON. getContents and loadInfo both read
 * text through readFileText. parseInfo, infoFromJson and parseContents then map the "ID", "Name",
 * "Version", "MinImeCode", "App", "hide" and "flag" keys, plus a "List" array of {"Name": text}
 * entries. saveInfo and infoToJsonString write one corpus together with its list, while
 * saveInfoList, infoToJson and loadInfoList keep a "data" array of metadata-only entries. Read and
 * parse failures are caught and come back as null or false.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 懒人语料解析类
 */
public class LazyCorpusParse {

    /**
     * 获取懒人语料信息的内容
     * @param lazyId lazy id
     * @return  内容数组列表
     */
    public static ArrayList<LazyInfo.Content> getContents(int lazyId) {
        ArrayList<LazyInfo.Content> contents = null;
        // The recent id is served from the manager's in-memory recent LazyInfo rather than a file,
        // and stays null when that info has no entries.
        if (lazyId == LazyCorpusManger.DefaultLazy.LAZY_RECENT.getId()) {
            LazyInfo recent = LazyCorpusManger.getInstance().getRecent();
            if (recent != null && recent.contents != null && recent.contents.size() > 0) {
                contents = recent.contents;
            }
        } else {
            // First tries the corpus path. A non-empty parsed list returns at once, while a
            // missing file, bad JSON or an empty "List" falls through to the fallback below.
            String indexText = readFileText(Global.getAppContext(), LazyCorpusManger.getCorpusPath(lazyId));
            if (indexText != null) {
                try {
                    JSONObject lazyJson = new JSONObject(indexText);
                    contents = parseContents(lazyJson.optJSONArray("List"));
                    if (contents != null && contents.size() > 0) {
                        return contents;
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
            try {
                // The fallback is skipped for the LAZY_MY id, which then keeps whatever the first
                // attempt produced: null, or an empty list when "List" existed but was empty.
                if (lazyId != LazyCorpusManger.DefaultLazy.LAZY_MY.getId()) {
                    // Any file at the corpus ini path is removed before the data at the lazy path
                    // is read. Blank or whitespace-only text there gives null.
                    File index = new File(LazyCorpusManger.getCorpusIniPath(lazyId));
                    if (index.exists()) {
                        index.delete();
                    }
                    String text = readFileText(Global.getAppContext(), LazyCorpusManger.getLazyPath(lazyId));
                    if (text == null || text.trim().length() == 0) {
                        return null;
                    }
                    JSONObject lazyJson = new JSONObject(text);
                    contents = parseContents(lazyJson.optJSONArray("List"));
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        // May be null when no readable JSON held a "List" array, or an empty list when the array
        // was empty.
        return contents;
    }

    /**
     * 获取懒人语料信息基础类
     * @param filePath  文件路径
     * @param isFull    是否全量（true:获取基础类信息及语料内容; false:只获取基础类信息）
     * @return LazyInfo    懒人语料信息基础类
     */
    public static LazyInfo loadInfo(String filePath, boolean isFull) {
        // An unreadable file gives null text, the JSON parse in parseInfo fails and is caught, so
        // the result is null.
        return parseInfo(readFileText(Global.getAppContext(), filePath), isFull);
    }

    /**
     * Paths starting with "lazy/" are opened as assets and need a non-null context; any other path
     * is opened as a plain file. Null is returned for an empty path, for an asset path without a
     * context, and for any exception while opening or reading.
     */
    private static String readFileText(Context context, String filePath) {
        String text;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            byte[] buffer = null;
            InputStream is = null;
            // 以 "lazy/" 开头的路径从 assets 读取
            boolean isAsset = filePath.startsWith("lazy/");
            try {
                if (isAsset && context == null) {
                    return null;
                } else {
                    if (isAsset) {
                        is = FileUtils.openAsset(context, filePath);
                    } else {
                        is = new FileInputStream(filePath);
                    }
                    // The whole stream goes into one buffer sized from available().
                    int len = is.available();
                    buffer = new byte[len];
                    is.read(buffer);
                }
            } catch (Exception e) {
                // 读文件有问题
                buffer = null;
            } finally {
                // The stream is closed in both the success and failure cases, and errors on close
                // are ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e2) {
                    // do nothing
                }
            }
            if (buffer == null) {
                return null;
            }
            // Bytes are decoded with the platform default charset.
            text = new String(buffer);
        }
        return text;
    }

    /**
     * 解析懒人语料
     *
     * @param indexText 懒人语料的json文本
     * @param isFull    是否全量（true:获取基础类信息及语料内容; false:只获取基础类信息）
     * @return 解析后的LazyInfo
     */
    public static LazyInfo parseInfo(String indexText, boolean isFull) {
        // Returns null on any parse error, including null text; otherwise a LazyInfo whose
        // contents are filled only when isFull is true.
        LazyInfo info = null;
        try {
            JSONObject indexJson = new JSONObject(indexText);
            info = infoFromJson(indexJson, isFull);
        } catch (Exception e) {
            // do nothing
        }
        return info;
    }

    /**
     * Missing keys take the opt defaults: 0 for ints, "" for strings, false for hide. For example,
     * {"ID":5,"List":[{"Name":"hi"}]} gives id 5, mName "" and contents ["hi"] when isFull is
     * true, and contents stays null when isFull is false.
     */
    private static LazyInfo infoFromJson(JSONObject json, boolean isFull) {
        LazyInfo info = new LazyInfo();
        info.id = json.optInt("ID");
        info.mName = json.optString("Name");
        info.version = json.optInt("Version");
        info.mImeCode = json.optString("MinImeCode");
        info.app = json.optString("App");
        info.hide = json.optBoolean("hide");
        info.flag = json.optInt("flag");
        JSONArray contentsList = json.optJSONArray("List");
        if (contentsList != null && isFull) {
            info.contents = parseContents(contentsList);
        }
        return info;
    }

    /**
     * Each array element becomes one Content, in order, whose text is that element's "Name". A
     * null array gives null and an empty array gives an empty list.
     */
    private static ArrayList<LazyInfo.Content> parseContents(JSONArray contentList) {
        ArrayList<LazyInfo.Content> contents = null;
        if (contentList != null) {
            contents = new ArrayList<>();
            for (int i = 0; i < contentList.length(); i++) {
                LazyInfo.Content content = new LazyInfo.Content();
                JSONObject contentJson = contentList.optJSONObject(i);
                content.text = contentJson.optString("Name");
                contents.add(content);
            }
        }
        return contents;
    }

    /**
     * 保存基础类信息
     * @param path      数据路径
     * @param info      懒人语料信息基础类
     * @return  boolean     是否保存成功
     */
    public static boolean saveInfo(String path, LazyInfo info) {
        // Overwrites the file at path. Returns false when info is null, when the file cannot be
        // opened or written, and also when close fails after a successful write.
        boolean succeed = false;
        if (info != null) {
            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(new File(path));
                outStream.write(infoToJsonString(info).getBytes());
                outStream.flush();
                succeed = true;
            } catch (Exception e) {
                // do nothing
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        succeed = false;
                    }
                }
            }
        }
        return succeed;
    }

    /**
     * 生成json字符串
     * @param info      懒人语料信息基础类
     */
    public static String infoToJsonString(LazyInfo info) {
        // Each key is accumulated once on a fresh object, so it holds a single value. Unlike
        // infoToJson, this writes no "hide" or "flag", and it leaves out "App" when it is empty.
        // After a JSONException, whatever was added so far is still returned.
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.accumulate("ID", info.id);
            infoJson.accumulate("Name", info.mName);
            infoJson.accumulate("Version", info.version);
            infoJson.accumulate("MinImeCode", info.mImeCode);
            if (!TextUtils.isEmpty(info.app)) {
                infoJson.accumulate("App", info.app);
            }

            JSONArray contents = new JSONArray();
            // info.contents is iterated directly, so it must be non-null here.
            for (LazyInfo.Content content : info.contents) {
                JSONObject contentJson = new JSONObject();
                contentJson.accumulate("Name", content.text);
                contents.put(contentJson);
            }
            infoJson.put("List", contents);
        } catch (JSONException e) {
            // do nothing
        }
        return infoJson.toString();
    }

    /**
     * 缓存更新的懒人语料
     * @param infos 语料
     * @param path  数据路径
     */
    public static void saveInfoList(ArrayList<LazyInfo> infos, String path) {
        // Wraps metadata-only entries in {"data":[...]}, the shape loadInfoList reads back;
        // contents are not written. The result of FileSys.writeFile is not checked.
        JSONArray arr = new JSONArray();
        for (LazyInfo info : infos) {
            arr.put(infoToJson(info));
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", arr);
        } catch (JSONException e) {
            //do nothing
        }
        FileSys.writeFile(path, json.toString().getBytes());
    }

    /**
     * Always writes "App" (even when empty), "hide" and "flag", but no "List".
     */
    public static JSONObject infoToJson(LazyInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("ID", info.id);
            json.accumulate("Name", info.mName);
            json.accumulate("Version", info.version);
            json.accumulate("MinImeCode", info.mImeCode);
            json.accumulate("App", info.app);
            json.accumulate("hide", info.hide);
            json.accumulate("flag", info.flag);
        } catch (JSONException e) {
            // do nothing
        }
        return json;
    }

    /**
     * 加载变化的懒人语料
     * @param path      数据路径
     * @return ArrayList<LazyInfo> 变化的懒人语料
     */
    public static ArrayList<LazyInfo> loadInfoList(String path) {
        // Returns null for a missing, empty or blank file, or when the JSON is malformed or lacks
        // a "data" array, since getJSONArray throws. Each entry is read without its contents.
        ArrayList<LazyInfo> infos = null;
        String content = readFileString(path);
        if (content == null || content.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONArray arr = json.getJSONArray("data");
            infos = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject lazyJson = arr.optJSONObject(i);
                LazyInfo info = infoFromJson(lazyJson, false);
                if (info != null) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            infos = null;
        }
        return infos;
    }

    /**
     * Returns null when the file is missing or FileSys.readFile yields no bytes. Text is decoded
     * with the default charset.
     */
    public static String readFileString(String path) {
        File file = new File(path);
        if (file.exists()) {
            byte[] bytes = FileSys.readFile(file.getAbsolutePath(), false);
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            }
        }
        return null;
    }
}
