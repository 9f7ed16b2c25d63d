/*
 * Callback for ListItemLayout rows: a row click, a click on the row's state view, and a long
 * press, each reported with the row's index.
 */
package com.baidu.input.pref;

public interface ListItemListener {

    public void onItemClick(int index);

    public void onSwitchClick(int index);

    public void onItemLongClick(int index);
    
}
