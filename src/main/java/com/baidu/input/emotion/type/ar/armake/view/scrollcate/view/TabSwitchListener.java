/*
 * Callbacks for selecting a category tab or tapping the manage tile.
 */
package com.baidu.input.emotion.type.ar.armake.view.scrollcate.view;

public interface TabSwitchListener {

    void onTabSelected(int index);

    void onManageClick();
}
