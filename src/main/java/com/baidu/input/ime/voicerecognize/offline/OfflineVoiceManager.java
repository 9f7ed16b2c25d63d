package com.baidu.input.ime.voicerecognize.offline;

import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ZipUtil;
import com.baidu.input.ime.voicerecognize.common.VoiceConstant;
import com.baidu.input.ime.voicerecognize.offline.bean.DownloadInfoWrapper;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.bean.DownloadInfo;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.DownloadTask;

import java.io.File;

/**
 * Fetches, downloads and installs the offline recognition model into the folder that the voice
 * start parameters name, and reports the progress to one listener.
 */
public class OfflineVoiceManager {
    private static final int RES_TYPE = 4;
    private static final String KEY_SWITCH = "offline_voice_switch";
    private static final String KEY_VERSION = "offline_voice_version";

    private static OfflineVoiceManager instance;

    private DownloadInfoWrapper downloadInfo;
    private IProcessListener listener;
    private ISubscription downloadCall;
    private volatile int progress = -1;

    public static synchronized OfflineVoiceManager getInstance() {
        if (instance == null) {
            instance = new OfflineVoiceManager();
        }
        return instance;
    }

    public void init() {
        if (isInstalled() && downloadInfo == null) {
            fetchDownloadInfo(null);
        }
    }

    private File getModelDir() {
        return new File(FilesManager.getInstance().getSdcardDir() + VoiceConstant.OFFLINE_MODEL_PATH);
    }

    public boolean isInstalled() {
        String[] files = getModelDir().list();
        return files != null && files.length > 0;
    }

    public boolean isDownloaded() {
        return isInstalled();
    }

    public boolean isDownloading() {
        return downloadCall != null && !downloadCall.isUnsubscribed();
    }

    public int getDownloadProgress() {
        return progress;
    }

    public void setSwitch(boolean on) {
        PreferenceManager.mmkvPreference.putBoolean(KEY_SWITCH, on).apply();
    }

    public boolean isOfflineAvailable() {
        return PreferenceManager.mmkvPreference.getBoolean(KEY_SWITCH, true) && isInstalled();
    }

    public boolean isOfflineVoiceAvailable() {
        return isOfflineAvailable();
    }

    public boolean isOfflineReady() {
        return isOfflineAvailable() && !isDownloading();
    }

    public DownloadInfoWrapper getDownloadInfo() {
        return downloadInfo;
    }

    public boolean hasNewVersion() {
        return downloadInfo != null
                && downloadInfo.versionCode > PreferenceManager.mmkvPreference.getInt(KEY_VERSION, 0);
    }

    public boolean hasUpdate() {
        return isInstalled() && hasNewVersion();
    }

    public void fetchDownloadInfo(final ResponseCallback callback) {
        APIWrapper.fetchDownloadInfo(RES_TYPE)
                .runOn(RxUtils.backgroundExecutor())
                .subscribe(new Callback<BaseBean<DownloadInfo>>() {
                    @Override
                    public void onSuc(BaseBean<DownloadInfo> result) {
                        boolean ok = result != null && result.data != null;
                        if (ok) {
                            downloadInfo = wrap(result.data);
                        }
                        if (callback != null) {
                            callback.onResponse(ok);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResponse(false);
                        }
                    }
                });
    }

    private DownloadInfoWrapper wrap(DownloadInfo info) {
        DownloadInfoWrapper wrapper = new DownloadInfoWrapper();
        wrapper.name = info.name;
        wrapper.fileSize = info.fileSize;
        wrapper.description = info.description;
        wrapper.downloadUrl = info.downloadUrl;
        wrapper.versionCode = info.versionCode;
        wrapper.md5 = info.md5;
        wrapper.fileType = info.fileType;
        wrapper.path = getModelDir().getPath() + ".zip";
        return wrapper;
    }

    public void registerListener(IProcessListener listener) {
        this.listener = listener;
    }

    public void setProcessListener(IProcessListener listener) {
        registerListener(listener);
    }

    public void unregisterListener() {
        this.listener = null;
    }

    public void startDownload(int from) {
        if (isDownloading()) {
            return;
        }
        if (downloadInfo == null) {
            fetchDownloadInfo(new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    if (Boolean.TRUE.equals(obj)) {
                        download(downloadInfo);
                    } else {
                        notifyListener(IProcessListener.ErrorType.FETCH_ERROR, 0);
                    }
                }
            });
        } else {
            download(downloadInfo);
        }
    }

    private void download(final DownloadInfoWrapper info) {
        progress = 0;
        downloadCall = APIWrapper.downloadWithProgress(info.downloadUrl, info.path, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                if (total > 0 && !done) {
                    progress = (int) (current * 99 / total);
                    notifyListener(IProcessListener.ErrorType.NO_ERROR, progress);
                }
            }
        }).runOn(RxUtils.backgroundExecutor()).subscribe(new Callback<Boolean>() {
            @Override
            public void onSuc(Boolean ok) {
                File zip = new File(info.path);
                boolean installed = Boolean.TRUE.equals(ok) && DownloadTask.verifyMd5(zip, info.md5)
                        && ZipUtil.extractZip(zip, getModelDir()) >= 0 && isInstalled();
                zip.delete();
                downloadCall = null;
                if (installed) {
                    PreferenceManager.mmkvPreference.putInt(KEY_VERSION, info.versionCode).apply();
                    progress = 100;
                    notifyListener(IProcessListener.ErrorType.NO_ERROR, 100);
                } else {
                    progress = -1;
                    notifyListener(IProcessListener.ErrorType.FETCH_ERROR, 0);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                downloadCall = null;
                progress = -1;
                notifyListener(IProcessListener.ErrorType.FETCH_ERROR, 0);
            }
        });
    }

    public void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.unsubscribe();
            downloadCall = null;
        }
        progress = -1;
        notifyListener(IProcessListener.ErrorType.CANCELED, 0);
    }

    private void notifyListener(IProcessListener.ErrorType type, int value) {
        IProcessListener l = listener;
        if (l != null) {
            l.onProcessChanged(type, value, downloadInfo == null ? 0 : (int) downloadInfo.fileSize);
        }
    }
}
