/*
 * Declares the AR module's MVP contracts: presenters are lifecycle observers that load data
 * through initData, views expose a primary and a secondary View, and a callback signals refreshes.
 */
package com.baidu.input.emotion.type.ar;

import android.view.View;

import com.baidu.input.emotion.type.ar.lifemonitor.LifeObserver;

/**
 * Basic mvp module for ar module.
 */
public interface ArContract {

    interface Status {
    }

    interface IPresenter<V extends IView> extends LifeObserver {

        void initData();

    }

    interface IView {
        View getPrimaryView();

        View getSecondaryView();
    }

    /**
     * 刷新的监听
     */
    interface RefreshListener {
        void onRefresh();
    }
}
