/*
 * Reuses the tietu soft presenter, but fills it from a search on the text before the cursor.
 * loadData shows loading, and then the manager's callback hides it, stores the result's emotions
 * as items and picks the empty view, the no-result notice, or an updated and visible list.
 */
package com.baidu.input.emotion.type.tietu.search;

import com.baidu.input.emotion.type.tietu.soft.item.TietuSoftPresenter;

/**
 * 说明: 搜索界面显示Presenter
 */
public class TietuSearchPresenter extends TietuSoftPresenter {

    private TietuSearchContract.View searchView;

    public TietuSearchPresenter(TietuSearchContract.View view) {
        super(view);
        searchView = view;
    }

    @Override
    public void loadData() {
        searchView.showLoading();
        manager.searchEmotions(getTextBeforeCursor(), result -> {
            searchView.hideLoading();
            items = result.getEmotions();

            // An error uses showEmpty. A successful but empty result uses showNoResult and leaves
            // the loading state as it is.
            if (result.hasError()) {
                searchView.hideNoResult();
                searchView.showEmpty();
            } else {
                searchView.hideEmpty();
                if (items.size() == 0) {
                    searchView.showNoResult();
                } else {
                    searchView.hideNoResult();
                    updateItems(items);
                    searchView.showList();
                }
            }
        });
    }
}
