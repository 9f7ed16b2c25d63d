/*
 * Holds one cloud search suggestion (bubble text, search keyword and tab type) with a daily
 * display allowance, plus how many times it was shown on the day stored in lastDate.
 */
package com.baidu.input.ime.searchservice.intellisearch;

public class SmartSearchBean {

    private final String hint;
    private final String keyword;
    private final int type;

    private int showCount;
    private int shownToday;

    private long lastDate;

    public SmartSearchBean(String hint, String keyword, int type, int showCount) {
        this.hint = hint;
        this.keyword = keyword;
        this.showCount = showCount;
        this.type = type;

        // lastDate counts whole days since the epoch; -1 is below any such day, so the first day
        // check always resets shownToday.
        this.lastDate = -1;
        this.shownToday = 0;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getHint() {
        return hint;
    }

    public int getShownToday() {
        return shownToday;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public void incrementShownToday() {
        shownToday++;
    }

    public void resetShownToday() {
        shownToday = 0;
    }
}
