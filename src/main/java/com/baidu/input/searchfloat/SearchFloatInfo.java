/*
 * Plain holder for search-float data: a package name, a news list, an ad entry, and index, count
 * and enabled values, with getters and setters that do no validation. The defaults are index -1,
 * count 0 and disabled. The nested news type builds a search address by taking the base URL from
 * SearchParam for the source key and appending the encoded text.
 */
package com.baidu.input.searchfloat;

import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.SearchParam;

import java.util.List;

/**
 * 搜索浮窗信息
 */

public class SearchFloatInfo {

    private String pkg;
    private List<SearchFloatNewsInfo> newsList;
    private SearchFloatADInfo adInfo;
    /**
     * Starts at -1 and count at 0 until the setters are called.
     */
    private int index = -1;
    private int count = 0;
    private boolean enabled = false;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public List<SearchFloatNewsInfo> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<SearchFloatNewsInfo> newsList) {
        this.newsList = newsList;
    }

    public SearchFloatADInfo getADInfo() {
        return adInfo;
    }

    public void setADInfo(SearchFloatADInfo ADInfo) {
        this.adInfo = ADInfo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 搜索浮窗新闻列表数据结构
     */
    public static class SearchFloatNewsInfo {

        public boolean checked;
        public String text;
        public String url;

        /**
         * The encoded text is appended directly with no separator, so the URL from buildSearchUrl
         * must already end where the text belongs.
         */
        public static String buildUrl(String text, CSrc src) {

            // 1. 构建地址
            String url = SearchParam.getInstance()
                    .buildSearchUrl(Global.getAppContext(), src.buildKey());

            // 2. 编码文字
            final String gbkText = Global.encodeText(text);

            // 3. 返回
            return url + gbkText;
        }
    }

    /**
     * 搜索浮窗广告数据结构
     */
    public static class SearchFloatADInfo {

        public AdInfo adData;
        public String title;
    }
}
