package com.baidu.input.emotion.type.tietu.manager;

import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;

/**
 * 说明: 管理界面Contract
 */
public interface TietuManagerContract {

    /**
     * The presenter calls back into this view after a load and whenever the selection count
     * changes.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 所有数据刷新
         */
        void refreshView();

        /**
         * 刷新删除栏数字显示
         *
         * @param count 选中项数量
         */
        void updateRemoveBar(int count);
    }

    /**
     * This presenter holds the loaded list and the selection, and the adapter and activity query
     * it by position.
     */
    interface Presenter extends BasePresenter {

        /**
         * 加载所有Emotions
         */
        void loadData();

        /**
         * 删除已选项
         */
        void deleteSelected();

        /**
         * 已选项移至头部
         */
        void moveToFirst();

        /**
         * 获取已选条目数
         *
         * @return 已选条目数
         */
        int getSelectedCount();

        /**
         * 获取条目总数
         *
         * @return 条目总数
         */
        int getItemCount();

        /**
         * 转换选中状态
         *
         * @param position 位置
         */
        void toggleSelection(int position);

        /**
         * 绑定条目
         *
         * @param itemView 条目
         * @param position 位置
         */
        void bindItem(ManagerItemView itemView, int position);
    }

    /**
     * The item holder implements this, so the presenter can draw an item without touching view
     * classes.
     */
    interface ManagerItemView {

        void showItem(EmotionBean bean, boolean checked);
    }
}
