/*
 * Fetches the user's remote settings backup, decrypts it, and either only reports whether a backup
 * exists or downloads the backed-up config files, depending on the request type. request() posts
 * the account uid, and handleResponse decodes the reply. For types other than 2 it collects file
 * entries and starts one download per entry; each download reports back through toUI(109, ...).
 * pendingCount, fileInfos and downloadSubscriptions are shared between handleResponse and those
 * callbacks. The final result pair goes to the listener under task 106 once the count reaches zero
 * or a download fails.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pref.BackupHelper;
import com.baidu.input.pref.PrefBackupHelper;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsListReq implements INetListener {
    /**
     * Request mode as the code tests it: 2 only checks whether a backup exists, 1 also passes the
     * remote JSON to updateRemoteInfo, and 0 skips entries whose name ends in ".RES".
     */
    private byte type;
    private ISubscription subscription;

    /**
     * Counts downloads not yet reported, plus one held by the start loop in handleResponse; toUI
     * sends the final report only when this drops to zero.
     */
    private int pendingCount;
    /**
     * Entries collected from the response; deleteLocalFiles walks it, and toUI sets it to null
     * after a failed download.
     */
    private ArrayList<BackupHelper.FileInfo> fileInfos = null;
    /**
     * Subscriptions of started downloads; toUI sets it to null on the first failure, which also
     * stops the start loop in handleResponse.
     */
    private ArrayList<ISubscription> downloadSubscriptions = null;

    private INetWorkListener listener;
    /**
     * Top-level JSON keys; a backup counts as present only if at least one of them holds an
     * object.
     */
    private String androidKey;
    private String pubKey;
    private PrefBackupHelper prefBackupHelper;

    public SettingsListReq(INetWorkListener listener, byte type) {
        this.listener = listener;
        this.type = type;

        androidKey = "android";
        pubKey = "pub";
        prefBackupHelper = PrefBackupHelper.getInstance();
    }

    /**
     * Stops only the list request; downloads already started are stopped by cancelDownloads.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void request() {
        subscription = AccountManagerFactory.getManager()
                .requestWithKey("ukey", "ukey", buildRequestBody())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int retCode, String err) {
                        // A 403 on a type 2 check sets 2506 to 3 only while flag 2506 is unset, so
                        // a value set earlier is kept.
                        if (retCode == 403
                                && type == 2
                                && !Global.option.getFlag(2506)) {
                            Global.option.setByte(2506, 3);
                        }
                        if (listener != null) {
                            listener.toUI(106, null, retCode);
                        }
                    }

                    @Override
                    public void onSuc(ResponseBody result) {
                        try {
                            // A null body reaches handleResponse as null data, which reports
                            // {"false","0"} and removes the local config files.
                            byte[] data = result != null ? result.bytes() : null;
                            handleResponse(data, 200);
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.toUI(106, null, 200);
                            }
                        }
                    }
                });
    }

    protected byte[] buildRequestBody() {
        String mUId = AccountManagerFactory.getManager().getUid();
        // The body is the uid encoded in the platform default charset.
        return mUId.getBytes();
    }

    protected void handleResponse(byte[] data, int retCode) {
        // Defaults to {"false","0"}. Any path that leaves it unchanged, such as empty data or a
        // parse error, ends in deleting the config files and the collected local files.
        String[] result = new String[2];
        result[0] = String.valueOf(false);
        result[1] = String.valueOf(0);

        if (prefBackupHelper != null) {
            if (data != null && data.length > 0) {
                // True when option 1926 is zero; it picks the value a type 2 check writes to 2506.
                boolean bakFirst
                        = Global.option.getByte(1926) == 0x00;

               try {
                    // The reply is Base64 AES ciphertext of UTF-8 JSON; JSON and encoding errors
                    // are caught below and leave the result false.
                    byte[] dataDecrypt = Global.cipher.AESB64Decrypt(data);
                    String fileString = new String(dataDecrypt, "UTF-8");
                    JSONObject fileObject = new JSONObject(fileString);
                    int saveTime = fileObject.optInt("ctime");

                    // A backup is valid only with a positive ctime and an object under the android
                    // or pub key.
                    if (saveTime > 0
                            && (fileObject.optJSONObject(androidKey) != null
                            || fileObject.optJSONObject(pubKey) != null)) {

                        // A type 2 check stops at reporting {"true","2"} and downloads nothing.
                        if (type == 2) {
                            result[0] = String.valueOf(true);
                            result[1] = String.valueOf(2);

                            if (bakFirst) {
                                Global.option.setByte(2506, 1);
                            }
                        } else {
                           // The list is created once per instance and the same list is handed to
                           // collectFileInfo on every later response.
                           if (fileInfos == null) {
                               fileInfos = new ArrayList<>();
                           }

                            // The three collectFileInfo calls add entries for android.conf,
                            // pub.conf and PUB_PHRASE.RES, each with its local path.
                            prefBackupHelper.collectFileInfo(fileObject, "android.conf",
                                    BackupHelper.JsonTag.getAndroidConfPath(), fileInfos);

                            prefBackupHelper.collectFileInfo(fileObject, "pub.conf",
                                    BackupHelper.JsonTag.getPubConfPath(), fileInfos);
                            prefBackupHelper.collectFileInfo(fileObject, "PUB_PHRASE.RES",
                                    BackupHelper.JsonTag.getPubPhraseResPath(), fileInfos);

                            if (type == 1) {
                                prefBackupHelper.updateRemoteInfo(fileString);
                            }

                            boolean updateUI = true;

                            // When nothing was collected, the result is {"true","2"}, the same as
                            // a type 2 check.
                            if (fileInfos != null && fileInfos.size() > 0) {
                                // The loop holds one count of its own, so a download that finishes
                                // before the next one is counted cannot bring the count to 0.
                                pendingCount = 1;
                                downloadSubscriptions = new ArrayList<>();

                                // type 0 skips the .RES files
                                for (BackupHelper.FileInfo info : fileInfos) {
                                    if (type != 0
                                            || !info.name.endsWith(".RES")) {
                                        // With two entries the count goes 1→2→3; each finished
                                        // download lowers it in toUI, and the decrement below
                                        // removes the loop's own count.
                                        ++pendingCount;
                                        ISubscription one = downloadFile(info.url, info.path);
                                        // A failed download drops the list; no further one starts.
                                        if (downloadSubscriptions == null) {
                                            break;
                                        }
                                        downloadSubscriptions.add(one);
                                    }
                                }
                                // Downloads still running report from toUI after the last one
                                // finishes. If all have finished, or every entry was skipped (type
                                // 0 with only .RES files), {"true","4"} is reported here.
                                if (--pendingCount != 0) {
                                    return;
                                }

                                result[0] = String.valueOf(updateUI);
                                result[1] = String.valueOf(4);
                            } else {
                                result[0] = String.valueOf(true);
                                result[1] = String.valueOf(2);
                            }
                        }
                    } else {
                        // No valid backup gives {"true","1"}; a type 2 check with option 1926
                        // nonzero also sets 2506 to 2.
                        result[0] = String.valueOf(true);
                        result[1] = String.valueOf(1);

                        if (type == 2 && !bakFirst) {
                            Global.option.setByte(2506,
                                    2);
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                }
            }

            // Any false result wipes the config files and deletes every file listed in fileInfos.
            if (result[0].equals(String.valueOf(false))) {
                prefBackupHelper.deleteConfigFiles();
                deleteLocalFiles(true);
            }
        }
        if (!Global.option.getFlag(2506)) {
            Global.option.setByte(2506, 3);
        }

        if (listener != null) {
            // The code passed in is reported, which is 200 on the onSuc path.
            listener.toUI(106, result, retCode);
        }
    }

    /**
     * Every download reports through toUI(109, ...). A verified file gives {"true", path}; a
     * failed verification deletes the file at path; a transport failure passes {"false", path}.
     */
    private ISubscription downloadFile(final String url, final String path) {
        return  APIWrapper.verifyDownloadWithBaseUrl(url, path).subscribe(new Callback<Boolean>() {

            @Override
            public void onSuc(Boolean state) {
                handleDownloadResult(state);
            }

            @Override
            public void onFail(int retCode, String err) {
                toUI(109, new String[] {"false", path});
            }

            public void handleDownloadResult(Boolean state) {
                String[] downloadResult = new String[2];
                downloadResult[0] = "false";
                // A null path yields {"false", null}, which toUI treats as a failure.
                if (path != null) {
                    // A failed verification removes the file and reports "false", which in toUI
                    // cancels every other download.
                    if (state) {
                        downloadResult[0] = "true";
                    } else {
                        FileSys.delete(path);
                    }
                    downloadResult[1] = path;
                }

                toUI(109,downloadResult);
            }
        });
    }


    @Override
    public void toUI(int task, String[] stuff) {
        String[] result = new String[2];
        result[0] = String.valueOf(false);
        result[1] = String.valueOf(3);

        if (prefBackupHelper != null) {
            if (stuff != null) {
                if (stuff[0].equals("false")) {
                    for (ISubscription one : downloadSubscriptions) {
                        one.unsubscribe();
                    }
                    downloadSubscriptions = null;
                    deleteLocalFiles(true);
                    fileInfos = null;
                } else {
                    --pendingCount;
                    if (pendingCount > 0) {
                        return;
                    }
                    // With false nothing is deleted; the call only checks that collected entries
                    // exist.
                    if (deleteLocalFiles(false)) {
                        result[0] = String.valueOf(true);
                        result[1] = String.valueOf(4);
                    }
                }
            }

            // After a download failure fileInfos is already null, so this deleteLocalFiles call
            // has nothing left to remove.
            if (result[0].equals(String.valueOf(false))) {
                prefBackupHelper.deleteConfigFiles();
                deleteLocalFiles(true);
            }
        }

        if (listener != null) {
            listener.toUI(106, result, 200);
        }
    }

    /**
     * Returns true when fileInfos holds entries, and deletes the existing files only when toDelete
     * is set.
     */
    private final boolean deleteLocalFiles(boolean toDelete) {
        boolean result = false;
        if (fileInfos != null && fileInfos.size() > 0) {
            result = true;
            for (BackupHelper.FileInfo info : fileInfos) {
                File f = new File(info.path);
                if (f.exists() && toDelete) {
                    f.delete();
                }
            }
        }
        return result;
    }

    /**
     * Unlike the failure branch in toUI, this keeps the list and pendingCount, so no final report
     * is sent.
     */
    public final void cancelDownloads() {
        if (downloadSubscriptions != null) {
            for (ISubscription one : downloadSubscriptions) {
                one.unsubscribe();
            }
        }
    }
}
