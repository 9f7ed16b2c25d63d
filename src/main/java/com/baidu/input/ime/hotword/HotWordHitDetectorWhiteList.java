package com.baidu.input.ime.hotword;

import android.annotation.SuppressLint;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The hot word white list: fetched when the notice names a newer version, kept in a cache file
 * and its version under "hot_word".
 */
public class HotWordHitDetectorWhiteList implements Function, IDataUpdater {

    private final String cachePath = FilesManager.getInstance().getFilePath("file_data_hot_word_whitelist");

    private volatile long version = PreferenceManager.mmkvPreference.getLong("hot_word", 0L);

    private HotWordBean bean;

    @Override
    public Object apply(Object o) {
        return bean;
    }

    @Override
    public void load(boolean async) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cachePath))) {
            bean = (HotWordBean) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            bean = null;
        }
    }

    @Override
    public void updateData(Map data) {
    }

    @Override
    public Object getData() {
        return bean;
    }

    @SuppressLint("CheckResult")
    public void refreshData(long requestVersion) {
        if (version >= requestVersion) {
            return;
        }
        Observable.defer(APIWrapper::fetchHotWords)
                .subscribeOn(Schedulers.io())
                .subscribe((BaseBean<HotWordBean> response) -> {
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cachePath))) {
                        out.writeObject(response.data);
                    }
                    version = response.version;
                    PreferenceManager.mmkvPreference.putLong("hot_word", version).apply();
                    bean = response.data;
                }, error -> {
                });
    }
}
