package com.baidu.input.tab;

/**
 * A tab bar message with its own title, kept with the tab it came from.
 */
public class MsgInfo extends BaseInfo {

    private String title;
    private String tabSource;

    public MsgInfo() {
    }

    public MsgInfo(String id, String title, String type, String tabName, String path,
            String tabSource, int index, long expiredTime, long delay) {
        super(id, type, tabName, path, index, expiredTime, delay);
        this.title = title;
        this.tabSource = tabSource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTabSource() {
        return tabSource;
    }

    public void setTabSource(String tabSource) {
        this.tabSource = tabSource;
    }
}
