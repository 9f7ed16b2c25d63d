/*
 * Base for AR data sources: a subclass implements loadData and reports through the
 * LoadDataListener set beforehand, which receives a loaded list, an integer error code or a finish
 * signal.
 */
package com.baidu.input.emotion.type.ar.base.basemodel;

import java.util.List;

/**
 * @ClassName: ArBaseModel
 * @Description: ar数据模块
 */
public abstract class ArBaseModel{

    protected LoadDataListener loadDataListener;

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    /**
     * 加载数据
     */
    public abstract void loadData();


    /**
     * 加载数据回调
     */
    public interface LoadDataListener {
        void onDataLoaded(List list);

        void onError(int code);

        void onLoadFinished();
    }
}
