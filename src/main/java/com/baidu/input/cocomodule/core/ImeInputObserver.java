/*
 * Drives input-method setup and resource handling from the service's lifecycle callbacks, passing
 * most work to the inherited execute() and submit() helpers; getExecutor() returns the executor
 * service from RxUtils. It lazily creates shared objects held in Global and on the service, such
 * as the recent-symbol manager, the emoji package manager, and the cloud bar and AR input
 * managers. When input starts and a qualifying network connects, it asks the core for missing cell
 * ids and downloads absent files into cell_download. When input finishes, it posts a one-minute
 * delayed task that installs those files into the core; starting the input view again or
 * destroying the observer cancels that task. Code here that touches Global.imeCore locks on the
 * core object.
 */
package com.baidu.input.cocomodule.core;

import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ImeApplicationLike;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emojis.ARInputManager;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.ime.RecentSymbolManager;
import com.baidu.input.ime.cloudinput.manage.CloudBarManager;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.layout.ciku.cell.CellManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * @description: 输入法初始化
 */

public class ImeInputObserver extends ImeAbstractObserver {

    /**
     * Same object as the observed service, cast once so its fields (cloud requester, input event
     * handler, options) can be reached directly.
     */
    private ImeService imeService;

    /* 该时间用来标记窗口展示出来的时间 */
    private static long lastWindowShownTime;
    private Handler handler; // 用于延迟处理词库文件
    /**
     * Firing this runnable only hands the install work to execute(). A single fixed instance is
     * kept so that removeCallbacks can find every pending copy.
     */
    private Runnable cleanupRunnable = () -> execute(this::cleanupCellFiles);

    public ImeInputObserver(ObservableImeService service) {
        super(service);
        imeService = (ImeService) service;
    }

    @Override
    public void onInit() {
        // Assigned on the calling thread before the background task is queued, so the task's
        // refreshSettings call finds a non-null requester.
        imeService.cloudRequester = new CloudRequester();
        execute(() -> {
            Global.enableCangJie(imeService);
            SysInfo.initContext(context.getApplicationContext());
            SysInfo.checkSdcard(context);
            // The null check makes an existing global manager be reused rather than replaced when
            // another observer initializes.
            if (Global.recentSymbolManager == null) {
                Global.recentSymbolManager = new RecentSymbolManager();
                Global.recentSymbolManager.init(imeService);
            }
            imeService.cloudRequester.getCloudWhiteList().refreshSettings();
        });
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Returning to an input view within the minute after onFinishInput drops the pending cell
        // install.
        cancelDelayedCleanup();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        execute(() -> {
            downloadMissingCells();
            if (Global.emojiPkgManager == null)
                Global.emojiPkgManager = new EmojiPkgManager(context);
        });
    }

    @Override
    public void onInitializeInterface() {
        execute(() -> FLauncherManager.getInstance().init());
    }

    @Override
    public void onFinishInput() {
        scheduleCleanup(); // 延迟清理语言资源
    }

    @Override
    public void onWindowHidden() {
    }

    @Override
    public void onDestroy() {
        cancelDelayedCleanup();
        // Closes the core through the executor and blocks for at most 2000 ms. A timeout,
        // interrupt or task failure is caught and ignored, so destroy continues; after a timeout
        // the close may still finish later. Locking on the core serializes this with the download
        // and install code, which re-check Global.imeCore inside the same lock.
        try {
            submit(() -> {
                if (Global.imeCore != null) {
                    synchronized (Global.imeCore) {
                        Global.closeImeCore();
                        Global.imeCore = null;
                    }
                }
            }).get(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
    }


    @Override
    public void onInitFinish(EditorInfo attribute, boolean restarting) {
        imeService.cloudRequester.getSugWhiteList().matchSuggestion(
                ImeBaseGlobal.getInputType(), imeService.imeOptions, attribute.hintText);
        // A suggestion request is made only on a fresh start, not a restart, and only when
        // isSugWhiteListed() reports true after the match above.
        if (!restarting && imeService.cloudRequester.isSugWhiteListed()) {
            SugStrategy sugStrategy = new SugStrategy(1, imeService.inputEventHandler, null, null);
            imeService.cloudRequester.request(sugStrategy);
        }
    }

    @Override
    public void onWindowShown() {
        // Stored in a static field, so the value is shared by all observer instances and reads 0
        // until a window has been shown once.
        lastWindowShownTime = System.currentTimeMillis();
        // Both managers are built on the first shown window and then kept on the input event
        // handler.
        if (imeService.inputEventHandler.cloudBarManager == null) {
            imeService.inputEventHandler.cloudBarManager = new CloudBarManager(imeService, imeService.inputEventHandler);
        }
        if (imeService.inputEventHandler.arInputManager == null) {
            imeService.inputEventHandler.arInputManager = new ARInputManager(imeService);
        }
    }

    public static long getLastWindowShownTime() {
        return lastWindowShownTime;
    }

    @Override
    protected ExecutorService getExecutor() {
        return RxUtils.getExecutorService();
    }

    /**
     * 延时清理所有语言资源
     */
    private void scheduleCleanup() {
        // The handler is created lazily on the main looper, so the delayed post fires on the main
        // thread whichever thread calls this.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The delay is 60 * 1000 = 60000 ms. Each call adds another pending copy of the same
        // runnable, and cancelDelayedCleanup removes all of them at once.
        handler.postDelayed(cleanupRunnable, 60 * 1000);
    }

    private void cancelDelayedCleanup() {
        // While handler is still null nothing has been scheduled, so there is nothing to remove.
        if (handler != null) {
            handler.removeCallbacks(cleanupRunnable);
        }
    }

    /**
     * 网络可用时，下载缺失的词库文件
     */
    private void downloadMissingCells() {
        NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {

            @Override
            public void onNetworkConnected() {
                // Downloads happen only when isSpecialNetwork() is true; on any other connection
                // this callback does nothing.
                if (NetworkStateUtils.isSpecialNetwork()) {
                    int[] files = null;
                    // The core is read into a local so the lock object cannot change during the
                    // check. It is re-tested inside the lock because onDestroy may set it to null
                    // concurrently.
                    Object core = Global.imeCore;
                    if (core != null) {
                        synchronized (core) {
                            if (Global.imeCore != null) {
                                byte curAppType = Global.imeCore.getAppType();
                                files = Global.imeCore.PlGetAppLackCellId(Global.getAppIdentifier(), curAppType);
                            }
                        }
                    }
                    if (files != null) {
                        int length = files.length;
                        String path = "cell_download/";
                        path = FilesManager.getInstance().getFilePath(path);
                        for(int i = 0; i < length; i++) {
                            // Each id maps to a file named by the bare number in cell_download;
                            // for id 1234 the target is that directory plus "1234". An existing
                            // file skips the download, so repeated input starts do not fetch it
                            // again.
                            File file = new File(path + files[i]);
                            if (!file.exists()) {
                                CellManager.downloadFile(ImeApplicationLike.getBaseUrl().get() + "v5/wordlib/d/?id=" + files[i], path + files[i]);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNetworkDisconnected() {

            }
        });
    }

    private void cleanupCellFiles() {
        String filepath = "cell_download/";
        filepath = FilesManager.getInstance().getFilePath(filepath);
        // listFiles returns null when the directory is missing or unreadable, and in that case
        // nothing happens.
        File[] files = (new File(filepath)).listFiles();
        if (files != null) {
            // Every file in the directory is passed to installCell. The core is re-read and locked
            // for each file, so a close between files stops further installs; no file is deleted
            // here.
            for (int i = 0; i < files.length; ++i) {
                Object core = Global.imeCore;
                if (core != null) {
                    synchronized (core) {
                        if (Global.imeCore != null) {
                            Global.imeCore.installCell(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
}
