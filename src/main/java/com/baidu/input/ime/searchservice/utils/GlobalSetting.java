package com.baidu.input.ime.searchservice.utils;

/**
 * State of the search panel shared by its views: the current search type (an index into
 * SearchTypeChangeEvent.TYPE_NAMES, 0 for none), the keyword of the hot-word recommendation and
 * whether hot words are shown.
 */
public class GlobalSetting {
    private static int searchType;
    private static String searchKeyword;
    private static boolean searchEntered;
    private static boolean hotWordEnabled = true;

    public static int getSearchType() {
        return searchType;
    }

    public static void setSearchType(int type) {
        searchType = type;
    }

    /**
     * The code sent as editor id for the panel's own editor; 0 while no type is chosen.
     */
    public static int getSearchTypeCode() {
        return searchEntered ? searchType : 0;
    }

    public static void setSearchEntered(boolean entered) {
        searchEntered = entered;
    }

    public static void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    public static void clearSearchKeyword() {
        searchKeyword = null;
        searchEntered = false;
    }

    public static boolean isHotWordEnabled() {
        return hotWordEnabled;
    }

    public static void setHotWordEnabled(boolean enabled) {
        hotWordEnabled = enabled;
    }
}
