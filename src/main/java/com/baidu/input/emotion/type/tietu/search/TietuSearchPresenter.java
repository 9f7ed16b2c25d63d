package com.baidu.input.emotion.type.tietu.search;

import com.baidu.input.emotion.type.tietu.soft.item.TietuSoftPresenter;

/**
 * 说明: 搜索界面显示Presenter
 */
public class TietuSearchPresenter extends TietuSoftPresenter {

    private TietuSearchContract.View view3;

    public TietuSearchPresenter(TietuSearchContract.View view) {
        super(view);
        view3 = view;
    }

    @Override
    public void loadData() {
        view3.showLoading();
        // The query is the text before the cursor, and loading stays shown until the result
        // arrives.
        manager.searchEmotions(getTextBeforeCursor2(), result -> {
            view3.hideHint();
            items = result.getEmotions();

            // An error uses showEmpty. A successful but empty result uses showEmpty2 and leaves
            // the loading state as it is.
            if (result.hasError()) {
                view3.hideLoading();
                view3.showEmpty();
            } else {
                view3.hideEmpty();
                if (items.size() == 0) {
                    view3.showEmpty2();
                } else {
                    view3.hideLoading();
                    updateItems(items);
                    view3.showList();
                }
            }
        });
    }
}
