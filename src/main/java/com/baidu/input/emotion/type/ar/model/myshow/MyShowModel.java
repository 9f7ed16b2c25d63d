/*
 * Requests the current account's online AR emojis with a fixed page size of 96 and the page number
 * from setPage, starting at 1, and turns each result into a MyAREmotionBean. The request reports
 * through a Callback with separate paths: failure forwards the error code, and success casts the
 * untyped result to a list and refills beans. Both paths call onLoadFinished first and skip
 * everything when no listener is set.
 */
package com.baidu.input.emotion.type.ar.model.myshow;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;

import java.util.ArrayList;
import java.util.List;

public class MyShowModel extends ArBaseModel {
    List<MyAREmotionBean> beans;
    private int page = 1;
    public MyShowModel() {
        beans = new ArrayList<>();
    }

    @Override
    public void loadData() {
        AREmojiManager.getInstance(Emotion.getContext()).fetchOnlineEmojisAsync(ARAccountManager.getUid(), page, 96, new Callback() {
            @Override
            public void onSuc(Object o) {
                // The success value is typed Object, so it is cast to a raw List and handed to the
                // helper, which treats every element as an AROnlineBean.
                onListLoaded((List)o);
            }

            @Override
            public void onFail(int errCode, String info) {
                if (loadDataListener != null) {
                    loadDataListener.onLoadFinished();
                    loadDataListener.onError(errCode);
                }
            }

            // Unlike the paged emoticon models, an empty result is not an error here: the listener
            // gets onDataLoaded with an empty beans list.
            public void onListLoaded(List<AROnlineBean> list) {
                if (loadDataListener != null) {
                    loadDataListener.onLoadFinished();
                    if (beans == null)
                        beans = new ArrayList<>(list.size());
                    beans.clear();
                    for (AROnlineBean bean : list)
                        beans.add(new MyAREmotionBean(bean));
                    loadDataListener.onDataLoaded(beans);
                }
            }
        });
    }

    public void setPage(int page) {
        this.page = page;
    }
}
