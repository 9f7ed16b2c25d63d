/*
 * Singleton entry point that starts loading the "wl_special_browser" whitelist through WLManager,
 * triggers version-checked refreshes and runs package and control matching against that list. The
 * whitelist object is not held here; it is looked up from WLManager on every call. checkBrowser
 * stores the latest match result in a plain field, and isMatched reads it back. The initialized
 * flag is shared by load and refresh.
 */
package com.baidu.input.ime.browserintercept;

import android.annotation.SuppressLint;

import io.reactivex.Observable;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.update.IUpdateListener;
import com.baidu.input.whitelist.WLManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @desc 数据加载入口
 */

public class SpecialBrowserManager{

    private static SpecialBrowserManager instance;

    private boolean matched;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private SpecialBrowserManager() {

    }

    public static SpecialBrowserManager getInstance() {
        if (instance == null) {
            synchronized (SpecialBrowserManager.class) {
                if (instance == null) {
                    instance = new SpecialBrowserManager();
                }
            }
        }
        return instance;
    }

    public boolean isInit(){
        return initialized.get();
    }

    /**
     * Only the first call, counting an earlier refresh, reaches WLManager.update. Every later call
     * just reports onUpdate(true) to a non-null listener.
     */
    public void load(IUpdateListener listener) {

        if (initialized.get()) {
            if (listener != null) {
                listener.onUpdate(true);
            }
            return;
        }
        initialized.set(true);

        WLManager.update("wl_special_browser", true, listener);
    }

    /**
     * Observable.just with no scheduler runs the map and the subscribe on the caller's thread, so
     * matched is updated before this returns. If no whitelist is registered, the previous result
     * stays.
     */
    @SuppressLint("CheckResult")
    public void checkBrowser(String packageName,int cententWindowId,int editorText) {
        SpecialBrowserWhiteList list = getWhiteList();
        if (list != null) {
            Observable.just(list).map(whiteList -> whiteList.matches(packageName,editorText,cententWindowId))
                    .subscribe(matched -> SpecialBrowserManager.this.matched = matched);
        }
    }

    public boolean isMatched(){
        return matched;
    }

    public void refresh(long version) {
        initialized.set(true);
        SpecialBrowserWhiteList list = getWhiteList();
        if (list != null) {
            list.refreshData(version);
        }
    }

    /**
     * Returns null when nothing is registered under the key or the registered updater is of
     * another type; callers then skip their work.
     */
    private SpecialBrowserWhiteList getWhiteList() {
        IDataUpdater updater = WLManager.getUpdater("wl_special_browser");
        if (updater != null && updater instanceof SpecialBrowserWhiteList) {
            return (SpecialBrowserWhiteList)updater;
        }
        return null;
    }
}
