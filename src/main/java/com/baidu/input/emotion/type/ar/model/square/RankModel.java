/*
 * Loads the emojis of one ranking, chosen by the rankId given at construction, for the current
 * account and exposes them as ArItemDetailBean items. There is no paging: each loadData call
 * replaces the contents of beans with the whole result and passes the list to the listener after
 * onLoadFinished. getBeans returns a shallow copy, so callers cannot change the stored list
 * through it.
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

public class RankModel extends ArBaseModel {

    List<ArBaseBean> beans;

    private long rankId;

    /**
     * The rank id has no setter, so showing a different ranking needs a new model.
     */
    public RankModel(long rankId) {
        this.rankId = rankId;
        beans = new ArrayList<>();
    }

    @Override
    public void loadData() {
        AREmojiManager.getInstance(Emotion.getContext()).fetchEmojisSince(ARAccountManager.getUid(), rankId,
                new IResultCallback<List<AROnlineBean>>() {
                    @Override
                    public void onResult(List<AROnlineBean> list) {
                        if (loadDataListener != null) {
                            loadDataListener.onLoadFinished();
                            // An empty result is delivered as an empty list through onDataLoaded,
                            // not as an error as in SquareModel.
                            if (beans == null)
                                beans = new ArrayList<>(list.size());
                            else
                                beans.clear();
                            for (AROnlineBean bean : list)
                                beans.add(new ArItemDetailBean(bean));
                            loadDataListener.onDataLoaded(beans);
                        }
                    }
                });
    }


    public List<ArBaseBean> getBeans() {
        return new ArrayList<>(beans);
    }
}
