/*
 * Data behind a manage list: loading, checking items, refreshing, toggle rules.
 */
package com.baidu.input.layout.flauncher;

public interface IManageLayoutData {
    void setItemChecked(int position, boolean checked);
    void loadData();
    void refresh();
    boolean isToggleable(int position);
}
