/*
 * View side of the tab strip; the presenter calls bindTabs once its items are built.
 */
package com.baidu.input.emotion.type.ar.armake.view.scrollcate.view;

import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.presenter.ICatePresenter;

public interface ICateView extends BaseView<ICatePresenter> {
    void bindTabs(int spanCount, int itemCount, int initialIndex);
}
