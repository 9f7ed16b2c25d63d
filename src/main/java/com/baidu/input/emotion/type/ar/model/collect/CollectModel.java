/*
 * Loads the locally stored AR emoji records asynchronously, wraps each one in a MyAREmotionBean
 * and passes the beans list to the inherited loadDataListener. When the result arrives the
 * callback calls onLoadFinished before delivering data, and it does nothing at all if no listener
 * is set at that moment.
 */
package com.baidu.input.emotion.type.ar.model.collect;

import android.util.Log;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;

import java.util.ArrayList;
import java.util.List;

public class CollectModel extends ArBaseModel {
    List<MyAREmotionBean> beans;

    public CollectModel() {
        beans = new ArrayList<>();
    }

    @Override
    public void loadData() {
        AREmojiManager.getInstance(Emotion.getContext()).queryEmojisAsync(new IResultCallback<List<AREmojiInfo>>() {
            @Override
            public void onResult(List<AREmojiInfo> list) {
                Log.i("AREmoticonShowLog","fetchData");
                if (loadDataListener != null) {
                    loadDataListener.onLoadFinished();
                    Log.i("AREmoticonShowLog","after onEnd");
                    if (beans == null)
                        beans = new ArrayList<>(list.size());
                    // The same list object is cleared and refilled on each load, so the listener
                    // gets back the instance it received last time, now holding only the latest
                    // records.
                    beans.clear();
                    for (AREmojiInfo bean : list)
                        beans.add(new MyAREmotionBean(bean));
                    loadDataListener.onDataLoaded(beans);
                }
            }
        });
    }
}
