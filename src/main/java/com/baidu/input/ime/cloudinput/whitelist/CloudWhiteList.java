/*
 * Fetches a newer cloud whitelist file and loads it into the shared input core. shouldUpdate and
 * updateIfNeeded compare cloudVersion, which callers set, with the version the core reports. They
 * allow at most 10 download calls until resetRetryCount starts the count again. download fetches
 * by version on the IO scheduler, writes the body to a fixed path and has the core load it through
 * getLocalVersion; it then removes the file and runs the completion callback after both success
 * and failure.
 */
package com.baidu.input.ime.cloudinput.whitelist;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;

/**
 * 云输入白名单的下载与更新
 */
public class CloudWhiteList {
    /**
     * Set by callers; a value of 0 or less never triggers a download.
     */
    public int cloudVersion;
    private int retryCount = 0;
    private String whiteListPath;

    public CloudWhiteList() {
        whiteListPath = FilesManager.getInstance().getFilePath("whitelist");
    }

    public final void resetRetryCount() {
        this.retryCount = 0;
    }
    
    /**
     * Returns the version the core reports after loading the file, or -1 when no file exists at
     * the path.
     */
    public final int getLocalVersion() {
        if (new File(whiteListPath).exists()) {
            return Global.imeCore.loadWhiteList(whiteListPath);
        } else {
            return -1;
        }
    }

    public final boolean updateIfNeeded() {
        int curVersion;
        // The core's version is read while holding the core object's lock, the same lock
        // shouldUpdate uses.
        synchronized (Global.imeCore) {
            curVersion = Global.imeCore.PlCellGetCloudWhiteVer();
        }
        // For example, cloudVersion 5 against core version 3 downloads while retryCount is below
        // 10; after ten download calls the count reaches 10 and this returns false.
        if (cloudVersion > 0 && cloudVersion > curVersion && retryCount < 10) {
            // The download runs with a no-op completion callback, so nothing waits for its result.
            download(new Runnable() {
                @Override
                public void run() {

                }
            });
            return true;
        }
        return false;
    }
    
    /**
     * Downloads when shouldUpdate allows it; onFinished runs either way.
     */
    public final void updateWhiteList(Runnable onFinished) {
        // The callback runs immediately when no download is needed; otherwise it runs from the
        // download's success or failure handler.
        if (shouldUpdate()) {
            download(onFinished);
        } else {
            onFinished.run();
        }
    }

    /**
     * Starts the retry count again and downloads if the cloud version is newer.
     */
    public final void refreshSettings() {
        resetRetryCount();
        updateIfNeeded();
    }

    public final boolean shouldUpdate() {
        int curVersion;
        synchronized (Global.imeCore) {
            curVersion = Global.imeCore.PlCellGetCloudWhiteVer();
        }
        if (cloudVersion > 0 && cloudVersion > curVersion && retryCount < 10) {
            return true;
        }
        return false;
    }

    public final void download(final Runnable onFinished) {
        APIWrapper.fetchByNumber(cloudVersion)
                .subscribeOn(RxUtils.ioScheduler())
                .flatMap(new Function() {
                    @Override
                    public IReactiveCall<Boolean> apply(Object responseBody) throws Exception {
                        return DownloadUtils.downloadToFile((ResponseBody) responseBody,
                                whiteListPath);
                    }
                })
                .subscribe(new Callback() {
                    @Override
                    public void onSuc(Object obj) {
                        Boolean result = (Boolean) obj;
                        if (result != null && result) {
                            // The file is loaded into the core here, before deleteFile removes it;
                            // the returned version is not used.
                            getLocalVersion();
                        }
                        deleteFile(result);
                        onFinished.run();
                    }

                    @Override
                    public void onFail(int code, String err) {
                        deleteFile(false);
                        onFinished.run();
                    }
                });
        // The counter rises when the request is started, not when it finishes, so successful and
        // failed downloads both count toward the limit of 10.
        retryCount++;
    }

    /**
     * 删除下载的白名单文件
     */
    private void deleteFile(boolean force) {
        // The file is removed whatever the force argument is.
        FileSys.delete(whiteListPath);
    }
}
