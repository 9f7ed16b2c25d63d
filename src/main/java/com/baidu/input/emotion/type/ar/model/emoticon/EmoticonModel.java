/*
 * Fetches one page of online AR emojis for the current account and turns each result into an
 * ArItemDetailBean. The page and pageSize fields are read only when loadData sends the request, so
 * setPage or setPageInfo must be called before loadData to affect it. The callback calls
 * onLoadFinished first, then reports either error 1025 for an empty page or onDataLoaded with the
 * refilled beans list.
 */
package com.baidu.input.emotion.type.ar.model.emoticon;

import android.util.Log;

import com.baidu.input.common.utils.CollectionUtil;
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

public class EmoticonModel extends ArBaseModel {

    List<ArBaseBean> beans;
    private int pageSize;
    private int page;
    public EmoticonModel(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        beans = new ArrayList<>();
    }

    @Override
    public void loadData() {
        AREmojiManager.getInstance(Emotion.getContext()).fetchOnlineEmojis(ARAccountManager.getUid(), page, pageSize,
                new IResultCallback<List<AROnlineBean>>() {
                    @Override
                    public void onResult(List<AROnlineBean> list) {
                        if (loadDataListener != null) {
                            loadDataListener.onLoadFinished();
                            // An empty page gives code 1025 and leaves beans holding the previous
                            // page, so getBeans still returns the old items afterwards.
                            if (CollectionUtil.isEmpty(list)) {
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
        Log.i("AREmoticonShowLog","setPage = " + page + "\n");
        this.page = page;
    }
    /**
     * Returns a shallow copy: adding or removing through the result leaves beans unchanged, but
     * the bean objects themselves are shared.
     */
    public List<ArBaseBean> getBeans() {
        return new ArrayList<>(beans);
    }
}
