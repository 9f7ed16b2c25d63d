/*
 * Adds show and hide calls for a no-result notice and a loading indicator on top of the tietu soft
 * view.
 */
package com.baidu.input.emotion.type.tietu.search;

import com.baidu.input.emotion.type.tietu.soft.item.TietuSoftContract;

/**
 * 说明: 搜索界面Contract
 */
public interface TietuSearchContract {

    interface View
            extends TietuSoftContract.View {

        void showNoResult();

        void hideNoResult();

        void hideLoading();

        void showLoading();
    }
}
