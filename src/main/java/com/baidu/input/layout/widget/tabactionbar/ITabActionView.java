package com.baidu.input.layout.widget.tabactionbar;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * One page of the app's tab action bar.
 */
public interface ITabActionView {
    TabActionViewManager.ViewHolder createViewHolder(int index, Bundle extras);

    void switchTo(int index);

    boolean supportsMultiple();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void pause();

    void resume();

    void release();

    int getEnabledCount();

    int resolveEnabledTab(int index);

    int indexOfTab(int tab);

    String getLabel();

    String getDescription();

    int getIconRes();

    int getFocusIconRes();

    int getBannerLogoRes();
}
