/*
 * Keeps the special-browser whitelist as a list of SpecialBrowserBean, loaded from a local
 * serialized cache and refreshed from the network when a newer version is offered. load reads the
 * cache file into beans. refreshData fetches on an IO thread only if the offered version is higher
 * than the stored one. It then writes the cache, saves the new version in preferences and swaps in
 * the new list. matches walks beans for a package and asks the inherited matchWhiteList whether
 * any of its ctrid values fits the window and editor ids.
 */
package com.baidu.input.ime.browserintercept;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.ime.cloudinput.whitelist.AbsWhiteList;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public class SpecialBrowserWhiteList extends AbsWhiteList implements Function, IDataUpdater {

    /**
     * The same file is written by refreshData and read by loadCache.
     */
    private final String cachePath = FilesManager.getInstance().getFilePath("file_data_special_browser_whitelist");

    /**
     * Starts at the version last saved in preferences, or 0 if none, so a refresh downloads only
     * when the offered version is strictly higher. It is volatile because the IO thread writes it.
     */
    private volatile long version = PreferenceManager.mmkvPreference.getLong("special_browser", 0L);

    public SpecialBrowserWhiteList(){

    }

    @Override
    public Object getData() {
        return getBean();
    }

    @Override
    public void updateData(Map data) {

    }

    public IValidator createValidator(Map data) {

        return new IValidator() {
            @Override
            public boolean validate(Object pkgName) {
                return validate((String) pkgName);
            }

            @Override
            public Object getResult(Object pkgName) {
                return convert((String) pkgName);
            }

            public boolean validate(String pkgName) {

                return false;
            }

            public String convert(String pkgName) {

                return null;
            }
        };
    }

    @Override
    public Object apply(Object o) throws Exception {
        return createValidator((Map) o);
    }

    /**
     * The whole list is replaced on refresh and read by matches on other threads, hence volatile.
     * It stays null until the cache loads or a refresh succeeds.
     */
    private volatile List<SpecialBrowserBean> beans;

    public SpecialBrowserBean getBean() {

        return null;
    }

    /**
     * A package may appear in several beans, and each one is tried until one matches. For example,
     * ctrids 3 and 7 become the array {3, 7} passed to matchWhiteList, and any result other than
     * -1 returns true.
     */
    public boolean matches(String packageName,int cententWindowId,int editorText) {
        if (beans != null && !TextUtils.isEmpty(packageName)) {
            for (SpecialBrowserBean bean : beans) {
                if (packageName.equals(bean.getPackageName())) {
                    List<SpecialBrowserBean.Value> beanList = bean.getValue();
                    int[] whiteList = new int[beanList.size()];
                    for(int i = 0;i < beanList.size();i++){
                        whiteList[i] = beanList.get(i).getCtrid();
                    }
                    int id = matchWhiteList( whiteList,cententWindowId,editorText,null);
                    if(id != -1){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @SuppressLint("CheckResult")
    public void refreshData(long version) {

        // When the stored version is not older, flatMap yields Observable.empty() and the
        // subscriber never runs. For example, with 5 stored, a request for 5 fetches nothing and a
        // request for 6 fetches.
        Observable
                .just(version)
                .flatMap((io.reactivex.functions.Function<Long, ObservableSource<? extends BaseBean>>) requestVersion ->
                        this.version < requestVersion ? APIWrapper.fetchSpecialBrowsers() : Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Consumer<BaseBean>) response -> {
                    // The cache is written before version and beans change. If writing throws, the
                    // empty error handler absorbs it and the old version stays, so a later refresh
                    // tries again.
                    try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(cachePath))) {
                        objectOutputStream.writeObject(response.data);
                    }
                    this.version = response.version;
                    PreferenceManager.mmkvPreference
                            .putLong("special_browser", this.version)
                            .apply();
                    // This is an unchecked cast of the same object that was just serialized to the
                    // cache.
                    this.beans = (List<SpecialBrowserBean>) response.data;

                }, (Consumer<Throwable>) error -> {
                });
    }


    /**
     * A missing file or a class mismatch is printed, and beans is left as it was.
     */
    private void loadCache() {
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(cachePath))) {
            beans = (List<SpecialBrowserBean>) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * The flag is unused; loading always reads the local cache.
     */
    @Override
    public void load(boolean ignored) {
        loadCache();
    }

}
