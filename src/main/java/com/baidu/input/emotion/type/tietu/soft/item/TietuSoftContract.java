/*
 * Splits the sticker list into three roles: a presenter that owns the beans and performs share,
 * save and delete actions, a View that receives diff results and list or empty state, and an
 * ItemView that each cell implements so the presenter can bind a bean into it.
 */
package com.baidu.input.emotion.type.tietu.soft.item;

import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import android.support.v7.util.DiffUtil;

public interface TietuSoftContract {

    interface Presenter extends BasePresenter {

        void loadData();

        int getTotalCount();

        void clearItems();

        void deleteBean(EmotionBean bean);

        boolean isFavorite(EmotionBean bean);

        void removeBean(EmotionBean bean);

        void bindItem(ItemView view, int pos);

        void setSubType(int subType);

        boolean isExtraItem(int i);

        int getCountForType(int subType);

        void shareBean(EmotionBean bean);
    }

    interface View extends BaseView<Presenter> {

        void applyDiff(boolean showLog, DiffUtil.DiffResult diffResult);

        void showList();

        void showEmpty();

        void hideEmpty();

    }

    interface ItemView {

        void bind(EmotionBean bean, int pos);
    }
}
