package com.baidu.input.layout.store.boutique.process;

/**
 * Hears of the download progress of one boutique package; force marks the last report of a run.
 */
public interface IBoutiqueProcessListener {
    void onProcessChanged(BoutiqueDownloadInstallRunner.ErrorType errorType, int percent,
                          String packageName, boolean force);
}
