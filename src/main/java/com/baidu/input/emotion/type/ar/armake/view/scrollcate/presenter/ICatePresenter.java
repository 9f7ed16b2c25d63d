/*
 * Contract between the tab strip view and its presenter: the view forwards clicks, registers a
 * switch listener and reads the items to show.
 */
package com.baidu.input.emotion.type.ar.armake.view.scrollcate.presenter;

import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.TabSwitchListener;

import java.util.List;

public interface ICatePresenter extends BasePresenter {

    void onTabClick(int position);

    void setOnTabSwitchListener(TabSwitchListener listener);

    List<?> getTabItems();
}
