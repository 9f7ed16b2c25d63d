package com.baidu.input.gamekeyboard.listener;

/**
 * Notified with the position of the tab that was selected.
 */
public interface TabListener {
    public void onTabSelected(int position);
}
