package com.baidu.input.layout.store.boutique.process;

import android.view.View;

import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.retrofit.Downloader;

import java.io.File;

/**
 * Downloads one boutique apk to <boutique dir>apks/<package>.apk, where the install click looks
 * for it. Reports reach the listener on the view's thread; 100 is reported only once the file is
 * complete.
 */
public class BoutiqueDownloadInstallRunner extends Thread {

    public enum ErrorType {
        NO_ERROR,
        DOWNLOAD_ERROR,
        STORAGE_ERROR
    }

    private final BoutiqueDetail boutique;
    private final View view;
    private volatile IBoutiqueProcessListener listener;
    private volatile int progress;
    private volatile boolean cancelled;
    private ISubscription subscription;

    public BoutiqueDownloadInstallRunner(BoutiqueDetail boutique, IBoutiqueProcessListener listener,
                                         View view) {
        this.boutique = boutique;
        this.listener = listener;
        this.view = view;
    }

    void setListener(IBoutiqueProcessListener listener) {
        this.listener = listener;
    }

    int getProgress() {
        return progress;
    }

    synchronized void cancel() {
        cancelled = true;
        listener = null;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void run() {
        final String packageName = boutique.getPackageName();
        final File apk;
        try {
            apk = new File(FilesManager.getInstance().getSdcardPath("/boutique/") + "apks/"
                    + packageName + ".apk");
        } catch (StoragePermissionException e) {
            finish(ErrorType.STORAGE_ERROR);
            return;
        }
        if (apk.exists()) {
            progress = 100;
            finish(ErrorType.NO_ERROR);
            return;
        }
        File dir = apk.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Downloader downloader = new Downloader.Builder()
                .setUrl(boutique.downloadUrl)
                .setTargetFile(apk)
                .setUseTempFile(true)
                .setSupportResume(true)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        if (!cancelled && contentLength > 0) {
                            progress = Math.min(99, (int) (100 * bytesRead / contentLength));
                            report(ErrorType.NO_ERROR, false);
                        }
                    }
                })
                .build();
        synchronized (this) {
            if (cancelled) {
                return;
            }
            subscription = downloader.subscribe(new Callback<Downloader.Result>() {
                @Override
                public void onFail(int code, String error) {
                    finish(ErrorType.DOWNLOAD_ERROR);
                }

                @Override
                public void onSuc(Downloader.Result result) {
                    if (result.isSuccess()) {
                        progress = 100;
                        finish(ErrorType.NO_ERROR);
                    } else {
                        finish(ErrorType.DOWNLOAD_ERROR);
                    }
                }
            });
        }
    }

    private void finish(ErrorType errorType) {
        BoutiqueDownloadInstallManager.getInstance().removeRunner(boutique.getPackageName(), this);
        report(errorType, true);
    }

    private void report(final ErrorType errorType, final boolean force) {
        final IBoutiqueProcessListener l = listener;
        if (l == null || cancelled) {
            return;
        }
        final int percent = progress;
        view.post(new Runnable() {
            @Override
            public void run() {
                l.onProcessChanged(errorType, percent, boutique.getPackageName(), force);
            }
        });
    }
}
