/*
 * Drives the AR module download for its view. start shows the hint and tries to reuse a module
 * that is already installed or a download that is already running. startDownload begins a fresh
 * download only when neither exists. Progress is forwarded to the view on the main executor while
 * downloading. Completion always goes through finishLoad, which shows the complete state, verifies
 * the module on the IO executor and reports the result through the callback on the main thread.
 * The finishing flag keeps a second verification from starting, and it blocks startDownload and
 * cancelDownload while a verification is running.
 */
package com.baidu.input.emotion.type.ar.armake.arrouter;

import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class ARModuleLoadPresenter implements ArModuleLoadContract.Presenter {

    private final ArModuleLoadContract.View view;

    private boolean downloading = false;
    private IResultCallback<Boolean> resultCallback;

    /**
     * Atomic so that compareAndSet admits only the first caller of finishLoad into verification;
     * it is cleared again on the main thread after the result is reported.
     */
    private final AtomicBoolean finishing = new AtomicBoolean(false);
    private ISubscription subscription = null;
    private boolean detached = false;

    public ARModuleLoadPresenter(ArModuleLoadContract.View view) {
        this.view = view;
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void startDownload() {
        if (!downloading && !finishing.get()) {
            startModuleDownload();
        }
    }

    @Override
    public void setResultCallback(IResultCallback<Boolean> callback) {
        this.resultCallback = callback;
    }

    /**
     * Returns true when a download is already running, in which case its subscription is kept and
     * the view switches to downloading, or when the module is already downloaded, in which case
     * verification starts at once. Returns false only when neither holds, and the caller then
     * starts a download itself. A null subscription from attachDownload is read as no running
     * download.
     */
    private boolean tryLoadInstalled() {
        subscription = ARModuleManager.attachDownload((offset, total, speed) -> {
            RxUtils.mainExecutor().execute(() -> {
                if (downloading && !detached) {
                    // A fraction from 0 to 1; for example, offset 512 of total 2048 gives 0.25,
                    // which the view scales to its bar maximum.
                    view.updateProgress((float) (offset * 1.0 / total));
                }
            });
        }, installed -> {
            // Same path as a fresh download: an installed module goes on to verification, and a
            // failure is shown on the main thread.
            downloading = false;
            if (installed) {
                finishLoad();
            } else {
                RxUtils.mainExecutor().execute(view::showDownloadFailed);
            }
        });
        boolean bRet = true;
        if (subscription != null) {
            // in downloading
            view.showDownloading();
            downloading = true;
        } else if (ARModuleManager.isModuleDownloaded()) {
            finishLoad();
        } else {
            bRet = false;
        }
        return bRet;
    }

    private void startModuleDownload() {
        if (!tryLoadInstalled()) {
            downloading = true;
            view.showDownloading();
            subscription = ARModuleManager.download((offset, total, speed) -> {
                RxUtils.mainExecutor().execute(() -> {
                    if (downloading && !detached) {
                        view.updateProgress((float) (offset * 1.0 / total));
                    }
                });
            }, success -> {
                downloading = false;
                if (success) {
                    finishLoad();
                } else {
                    RxUtils.mainExecutor().execute(view::showDownloadFailed);
                }
            });
        }
    }

    private void finishLoad() {
        if (finishing.compareAndSet(false, true)) {
            // show the completed state while the module is verified
            RxUtils.mainExecutor().execute(view::showComplete);
            RxUtils.ioExecutor().execute(() -> {
                boolean md5Success = ARModuleManager.verifyMd5();
                // verifyData runs only when the MD5 check passes, because of short-circuit
                // evaluation.
                boolean bSuccess = md5Success && ARModuleManager.verifyData();
                RxUtils.mainExecutor().execute(() -> {
                    if (!detached) {
                        if (!bSuccess) {
                            view.showDownloadFailed();
                        }
                        notifyResult(bSuccess);
                        // Clearing the flag only after the result is reported lets a later
                        // startDownload run again.
                        finishing.set(false);
                    }
                });
            });
        }
    }

    private void notifyResult(boolean datesuccess) {
        if (resultCallback != null) {
            resultCallback.onResult(datesuccess);
        }
    }

    @Override
    public void cancelDownload() {
        // While verification runs, cancelling does nothing, so a check that is already under way
        // is not interrupted.
        if (!finishing.get()) {
            downloading = false;
            if (null != subscription) {
                subscription.unsubscribe();
                // The view returns to idle only when a subscription exists; otherwise only the
                // flag is cleared.
                view.showIdle();
            }
        }
    }

    @Override
    public void start() {
        view.showHintText(ARModuleManager.hasArModule());
        tryLoadInstalled();
    }
}
