/*
 * Reads, writes and parses the data for a floating search bubble: a list of keyword entries with
 * at most one ad placed at a given position. parseFromJson turns a server payload into a
 * SearchFloatInfo, saveToCache writes that object to the "search_float_cache" file as one JSON
 * string, and loadFromCache reads that file back. The server payload and the cache use different
 * field names ("keyword" vs "text") and types for isNew (int vs boolean), so each reader matches
 * its own writer. Both readers return null when too few keywords remain. getWindowType chooses the
 * floating window type from the ROM and SDK level.
 */
package com.baidu.input.searchfloat;

import android.content.Context;
import android.view.WindowManager;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.front.utils.MiuiUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.search.CSrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 气泡搜索工具类
 */
public class SearchFloatUtils {

    /**
     * Source-only marker on the int returned by getWindowType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WindowType {
    }

    /**
     * Concatenates every line of the cache file into one string, which works because saveToCache
     * writes the JSON without line breaks. Returns null when the file is absent, on any read,
     * parse or close failure, or when the keyword minimum is not met.
     */
    public static SearchFloatInfo loadFromCache(Context c) {
        File file = new File(FilesManager.getInstance().getFilePath("search_float_cache"));
        if (!file.exists()) {
            return null;
        }

        boolean isAbort = false;
        SearchFloatInfo info = new SearchFloatInfo();
        List<SearchFloatInfo.SearchFloatNewsInfo> newsInfoList = new ArrayList<>();
        SearchFloatInfo.SearchFloatADInfo adInfo = new SearchFloatInfo.SearchFloatADInfo();
        // -1 means no ad was kept.
        int adIndex = -1;
        int newsCount = 0;
        String pkgName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(FileUtils.openInputStream(file)));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            JSONObject obj = new JSONObject(builder.toString());
            JSONArray jsonArray = obj.optJSONArray("keywords");
            pkgName = obj.optString("package");
            newsCount = obj.optInt("news_index");
            AdInfoManager adManager = AdInfoManager.getInstance();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    // Entries with ad type 1 or 2 are treated as the ad; any other entry becomes a
                    // keyword. If several ad entries parse, the last one overwrites the earlier ad
                    // and its index.
                    int type = adManager.getAdType(jsonObject);
                    if (type == 2 ||
                            type == 1) {
                        String ad = jsonObject.toString();
                        adInfo.adData = adManager.parseAdData(jsonObject);
                        if (adInfo.adData != null) {
                            // The whole raw entry is kept in title so saveToCache can write it
                            // back unchanged.
                            adInfo.title = ad;
                            // Raw array position, which counts both keywords and the ad, matching
                            // how saveToCache placed it.
                            adIndex = i;
                        }
                    } else {
                        SearchFloatInfo.SearchFloatNewsInfo newsInfo = new SearchFloatInfo.SearchFloatNewsInfo();
                        newsInfo.text = jsonObject.optString("text");
                        // The URL is rebuilt from the text rather than read from the stored "url"
                        // field.
                        CSrc cSrc = new CSrc(CSrc.SubdivisionSource.SEARCH_FLOAT, CSrc.InputType.AUTO);
                        newsInfo.url = SearchFloatInfo.SearchFloatNewsInfo.buildUrl(newsInfo.text, cSrc);
                        newsInfo.checked = jsonObject.optBoolean("isNew");
                        newsInfoList.add(newsInfo);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            isAbort = true;
        } catch (IOException e) {
            isAbort = true;
        } catch (JSONException e) {
            isAbort = true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    isAbort = true;
                }
            }
        }

        // At least 5 keywords are required without an ad, or 4 with one. For example, 4 keywords
        // plus an ad passes, but 4 keywords alone returns null.
        if ((adIndex == -1 && newsInfoList.size() < 5) ||
                (adIndex != -1 && newsInfoList.size() < 4)) {
            isAbort = true;
        }

        if (isAbort) {
            return null;
        } else {
            info.setIndex(adIndex);
            info.setNewsList(newsInfoList);
            info.setPkg(pkgName);
            info.setADInfo(adInfo);
            info.setCount(newsCount);
            return info;
        }
    }

    /**
     * Merges the keywords and the ad back into one array and writes it to the cache file. Returns
     * true only when the JSON was built and the file was opened for writing.
     */
    public static boolean saveToCache(Context c, SearchFloatInfo info) {
        if (info == null) {
            return false;
        }

        boolean isAbort = true;
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        int count = info.getNewsList().size();
        int index = info.getIndex();
        int newsCount = info.getCount();
        try {
            // i is the position in the output array and j is the index into the keyword list. The
            // loop runs one extra time when an ad exists. With 4 keywords and index 1: i=0 writes
            // keyword 0, i=1 writes the ad with j stepping back, i=2 writes keyword 1, and so on
            // up to i=4.
            for (int i = 0, j = 0; i < count + (index == -1 ? 0 : 1); i++, j++) {
                if (i == info.getIndex()) {
                    // title holds the raw ad entry. If it is not valid JSON, this throws, and the
                    // method writes nothing and returns false.
                    JSONObject adObj = new JSONObject(info.getADInfo().title);
                    jsonArray.put(adObj);
                    // 广告占了一个位置，所以j要回退一个
                    j--;
                } else {
                    JSONObject keywordObj = new JSONObject();
                    SearchFloatInfo.SearchFloatNewsInfo newsInfo = info.getNewsList().get(j);
                    keywordObj.put("text", newsInfo.text);
                    keywordObj.put("isNew", newsInfo.checked);
                    keywordObj.put("url", newsInfo.url);
                    jsonArray.put(keywordObj);
                }
            }
            obj.put("package", info.getPkg());
            obj.put("keywords", jsonArray);
            obj.put("news_index", newsCount);
            isAbort = false;
        } catch (JSONException e) {
            isAbort = true;
        }

        if (!isAbort) {
            File file = new File(FilesManager.getInstance().getFilePath("search_float_cache"));
            PrintStream stream = null;
            try {
                // Opening the PrintStream truncates any existing cache before the new JSON is
                // printed.
                stream = new PrintStream(file);
                stream.print(obj.toString());
            } catch (FileNotFoundException e) {
                isAbort = true;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }

        return !isAbort;
    }

    /**
     * Parses a server payload. Keywords are read from "keyword", and isNew counts as true only
     * when it equals 1. The enabled flag comes from comparing "update_time" against a stored
     * option. Returns null on malformed JSON or when the same keyword minimum as loadFromCache is
     * not met.
     */
    public static SearchFloatInfo parseFromJson(Context c, String json) {
        boolean isAbort = false;
        SearchFloatInfo info = new SearchFloatInfo();
        List<SearchFloatInfo.SearchFloatNewsInfo> newsInfoList = new ArrayList<>();
        SearchFloatInfo.SearchFloatADInfo adInfo = new SearchFloatInfo.SearchFloatADInfo();
        int adIndex = -1;
        String pkgName = null;
        boolean isEnabled = false;
        try {
            JSONObject obj = new JSONObject(json);
            pkgName = obj.optString("package");
            JSONArray jsonArray = obj.optJSONArray("keywords");
            isEnabled = isUpdateExpired(obj.optString("update_time"));
            AdInfoManager adManager = AdInfoManager.getInstance();
            boolean isADFound = false;
            // A missing "keywords" array yields zero entries, which then fails the minimum check.
            for (int i = 0, len = jsonArray == null ? 0 : jsonArray.length(); i < len; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int type = adManager.getAdType(jsonObject);
                if (type == 2 || type == 1) {
                    // Only the first ad that parses is kept. Later ad entries are dropped and not
                    // added as keywords.
                    if (!isADFound) {
                        String ad = jsonObject.toString();
                        adInfo.adData = adManager.parseAdData(jsonObject);
                        if (adInfo.adData != null) {
                            adInfo.title = ad;
                            // The number of keywords before the ad equals its position in the
                            // merged array, because no other ad is kept. For example, an ad after
                            // three keywords gets index 3.
                            adIndex = newsInfoList.size();
                            isADFound = true;
                        }
                    }
                } else {
                    SearchFloatInfo.SearchFloatNewsInfo newsInfo = new SearchFloatInfo.SearchFloatNewsInfo();
                    newsInfo.text = jsonObject.optString("keyword");
                    CSrc cSrc = new CSrc(CSrc.SubdivisionSource.SEARCH_FLOAT, CSrc.InputType.AUTO);
                    newsInfo.url = SearchFloatInfo.SearchFloatNewsInfo.buildUrl(newsInfo.text, cSrc);
                    newsInfo.checked = jsonObject.optInt("isNew") == 1;
                    newsInfoList.add(newsInfo);
                }
            }
        } catch (JSONException e) {
            isAbort = true;
        }

        if ((adIndex == -1 && newsInfoList.size() < 5) ||
                (adIndex != -1 && newsInfoList.size() < 4)) {
            isAbort = true;
        }

        if (isAbort) {
            return null;
        } else {
            info.setIndex(adIndex);
            info.setNewsList(newsInfoList);
            info.setPkg(pkgName);
            info.setADInfo(adInfo);
            info.setEnabled(isEnabled);
            return info;
        }
    }

    /**
     * Returns true when the payload's update time is greater than the value stored under option
     * 2700. An empty or non-numeric string falls back to Long.MAX_VALUE and therefore counts as
     * newer.
     */
    private static boolean isUpdateExpired(String timeStr) {
        long updateTime = Long.MAX_VALUE;
        try {
            updateTime = Long.parseLong(timeStr);
        } catch (NumberFormatException e) {
        }

        return updateTime > Global.option.getValue((short) 2700);
    }

    /**
     * 获取悬浮窗的Window类型
     */
    @WindowType
    public static int getWindowType() {
        int windowType;
        // TYPE_TOAST is used only on non-MIUI devices that RomUtil reports as at least SDK 19 but
        // not at least SDK 25. Every other device gets TYPE_PHONE.
        if (!MiuiUtils.isMiui() && !RomUtil.isSdkAtLeast25() && RomUtil.isSdkAtLeast19()) {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return windowType;
    }

}
