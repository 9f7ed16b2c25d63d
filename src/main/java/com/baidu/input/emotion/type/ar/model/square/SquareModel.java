/*
 * Fetches one page of recommended AR emojis for the current account using page and pageSize, and
 * wraps each item in an ArItemDetailBean. The fields are read when loadData sends the request, so
 * setPage or setPageInfo must come before loadData. The callback calls onLoadFinished first, then
 * reports error 1025 for an empty page or delivers the refilled beans list otherwise.
 */
package com.baidu.input.emotion.type.ar.model.square;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.model.ArItemDetailBean;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;

import java.util.ArrayList;
import java.util.List;

public class SquareModel extends ArBaseModel {

    List<ArBaseBean> beans;
    private int page;
    private int pageSize;

    public SquareModel(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        beans = new ArrayList<>();
    }

    @Override
    public void loadData() {
        AREmojiManager.getInstance(Emotion.getContext()).fetchRecommendEmojis(ARAccountManager.getUid(), page, pageSize,
                new IResultCallback<List<AROnlineBean>>() {
                    @Override
                    public void onResult(List<AROnlineBean> list) {
                        if (loadDataListener != null) {
                            loadDataListener.onLoadFinished();
                            // The list is dereferenced directly, so this callback needs a non-null
                            // list; an empty page leaves the previous beans in place.
                            if (list.isEmpty()) {
                                loadDataListener.onError(1025);
                            } else {
                                if (beans == null)
                                    beans = new ArrayList<>(list.size());
                                else
                                    beans.clear();
                                for (AROnlineBean bean : list)
                                    beans.add(new ArItemDetailBean(bean));
                                loadDataListener.onDataLoaded(beans);
                            }
                        }
                    }
                });
    }

    public void setPageInfo(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Shallow copy: the caller may change the returned list without touching beans, but the bean
     * objects are shared.
     */
    public List<ArBaseBean> getBeans() {
        return new ArrayList<>(beans);
    }
}
