/*
 * Restores backed-up core files. It fetches an encrypted file list for the account, downloads each
 * listed file, and applies the backup only when every download succeeds. fetchList posts the
 * encrypted BDUSS prepared in the constructor. handleListResponse decrypts and parses the list,
 * sets pendingCount to the file count and starts the downloads, which report back through this
 * class's own toUI. When no download starts, the outer listener gets type 0; download outcomes go
 * to it as type 109, guarded by notified.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pref.BackupHelper;
import com.baidu.input.pref.CoreFileBackupHelper;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreFileListReq implements INetListener {

    /**
     * Downloads in flight; set to null once any download fails, so the rest are unsubscribed.
     */
    private ArrayList<ISubscription> subscriptions;
    private INetListener listener;

    private ArrayList<BackupHelper.FileInfo> fileInfos;
    /**
     * Counts the downloads not yet finished successfully; toUI applies the backup when it reaches
     * zero.
     */
    private volatile AtomicInteger pendingCount;
    /**
     * Set after the first type 109 report, so the outer listener hears the download outcome once.
     */
    private volatile boolean notified = false;
    private final CoreFileBackupHelper backupHelper;

    private IReactiveCall<ResponseBody> call;

    public CoreFileListReq(INetListener listener, CoreFileBackupHelper backupHelper) {
        this.listener = listener;
        this.backupHelper = backupHelper;
        pendingCount = new AtomicInteger(0);

        // The upload call is built here in the constructor and is only subscribed by fetchList.
        call = AccountManagerFactory.getManager()
                .uploadBytes("ukey",
                        "ukey", getAccountBytes());
    }

    public IReactiveCall<ResponseBody> fetchList() {
        if (call != null) {
            // Request failures report type 0 with null args; this subscription is not stored, so
            // cancelAll does not stop it.
            call.subscribeOn(RxUtils.ioScheduler()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String msg) {
                    if (listener != null) {
                        listener.toUI(0, null);
                    }
                }

                @Override
                public void onSuc(ResponseBody res) {
                    try {
                        byte[] data = null;
                        if (res != null) {
                            data = res.bytes();
                        }
                        handleListResponse(data);
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.toUI(0, null);
                        }
                    }
                }
            });
        }
        return call;
    }


    protected byte[] getAccountBytes() {
        return AccountManagerFactory.getManager().getEncryptedBduss().getBytes();
    }

    protected void handleListResponse(byte[] body) throws Exception {
        // Starts as {"false"} and becomes {"true"} only when the list parsed but named no files.
        String[] res = new String[]{String.valueOf(false)};
        if (backupHelper != null) {
            if (body != null && body.length > 0) {
                try {
                    // The body is AES/Base64-decrypted by the global cipher before it is parsed as
                    // UTF-8 JSON. A decrypt exception is not caught here and reaches fetchList's
                    // catch, which reports null.
                    body = Global.cipher.AESB64Decrypt(body);
                    String result = new String(body, "UTF-8");
                    JSONObject jobj = new JSONObject(result);
                    if (fileInfos == null) {
                        fileInfos = new ArrayList<>();
                    }
                    String path = BackupHelper.JsonTag.getVkwordPath();
                    String statPath = BackupHelper.JsonTag.getUsrinfoStatPath();
                    // Only vkword.txt and usrinfo_stat.ini are looked up; collectFileInfo appends
                    // the matches to fileInfos.
                    backupHelper.collectFileInfo(jobj, "vkword.txt",
                            path, fileInfos);
                    backupHelper.collectFileInfo(jobj,
                            "usrinfo_stat.ini", statPath, fileInfos);
                    if (fileInfos != null && fileInfos.size() > 0) {
                        // One count per file, all added before any download is subscribed. Each
                        // success in toUI takes one away.
                        pendingCount.set(fileInfos.size());
                        subscriptions = new ArrayList<>();
                        for (BackupHelper.FileInfo fileInfo : fileInfos) {
                            ISubscription vgmsub = downloadFile(fileInfo.url, fileInfo.path);
                            // A failed download drops the list; no further one starts.
                            if (subscriptions == null) {
                                break;
                            }
                            subscriptions.add(vgmsub);
                        }
                        // Returns without telling the outer listener; the result comes later from
                        // toUI as type 109.
                        return;
                    }
                    res[0] = String.valueOf(true);
                } catch (JSONException | UnsupportedEncodingException ignored) {
                }
            }
            // Bad JSON or an empty body leaves res false, which clears local backup data and
            // deletes any listed files already on disk.
            if (res[0].equals(String.valueOf(false))) {
                backupHelper.clearLocalData();
                removeFiles(true);
            }
        }
        if (listener != null) {
            // pendingCount is still 0 on these paths, so the list result goes out as type 0.
            if (pendingCount.get() <= 0) {
                listener.toUI(0, res);
            }
        }
    }

    private ISubscription downloadFile(String url, String path) {
        return APIWrapper
                .verifyDownloadWithBaseUrl(url,
                        path)
                .subscribe(new Callback() {
                    @Override
                    public void onSuc(Object res) {
                        // A true result gives {"true", path}. A false one deletes the file and
                        // gives {"false", path}, and a null path gives {"false", null}.
                        onDownloaded((Boolean) res);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A failed request is reported as null args, which toUI treats as failure.
                        toUI(109, null);
                    }

                    public void onDownloaded(Boolean res) {
                        String[] result = new String[2];
                        result[0] = "false";
                        if (path != null) {
                            if (res) {
                                result[0] = "true";
                            } else {
                                FileSys.delete(path);
                            }
                            result[1] = path;
                        }
                        toUI(109, result);
                    }
                });
    }

    /**
     * Returns whether any file was listed. With conflict false it deletes nothing and only answers
     * that, which is how toUI checks that there are files to apply.
     */
    private synchronized final boolean removeFiles(boolean conflict) {
        boolean ret = false;
        if (fileInfos != null && fileInfos.size() > 0) {
            ret = true;
            for (BackupHelper.FileInfo fileInfo : fileInfos) {
                File target = new File(fileInfo.path);
                if (target.exists() && conflict) {
                    target.delete();
                }
            }
        }
        return ret;
    }

    /**
     * 取消所有下载链接
     */
    public synchronized void cancelAll() {
        // Unsubscribes without clearing the list or notifying the listener.
        if (subscriptions != null) {
            for (ISubscription call : subscriptions) {
                call.unsubscribe();
            }
        }
    }

    @Override
    public void toUI(int type, String[] msgs) {
        String[] res = new String[]{String.valueOf(false)};
        if (backupHelper != null) {
            // Each success takes one from the count, and returns silently while others are
            // pending. With three files, the first two successes leave 2 and 1; the third reaches
            // 0 and applies the backup.
            if (msgs != null && msgs.length > 0 && String.valueOf(true).equals(msgs[0])) {
                if (pendingCount.decrementAndGet() > 0) {
                    return;
                }
                if (removeFiles(false)) {
                    res[0] = String.valueOf(true);
                    // The backup is applied from the downloaded files, then local data is cleared.
                    backupHelper.applyBackup();
                    backupHelper.clearLocalData();
                }
            } else {
                // On failure, every download is cancelled and the list is set to null, which stops
                // handleListResponse's loop from starting more.
                synchronized (this) {
                    if (subscriptions != null) {
                        for (ISubscription call : subscriptions) {
                            call.unsubscribe();
                        }
                        subscriptions = null;
                    }
                }
            }
            // A failure clears local data and deletes the downloaded files.
            if (res[0].equals(String.valueOf(false))) {
                backupHelper.clearLocalData();
                removeFiles(true);
            }
        }
        if (listener != null) {
            // Only the first call that reaches here reports; later outcomes are not passed on.
            if (!notified) {
                listener.toUI(109, res);
                notified = true;
            }
        }
    }

}
