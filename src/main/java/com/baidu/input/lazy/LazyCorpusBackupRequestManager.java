/*
 * Coordinates cloud backup, restore and key upload for the user's own lazy corpus through a lazily
 * created singleton. Backup first makes sure a plain corpus file and a key file exist on disk,
 * uploads both, and stores the decrypted public part of the reply in the helper. Restore fetches
 * the server record, lets the helper compare it with what is stored, and if it differs downloads
 * the corpus to a temporary file that then replaces the local one. Each operation reports through
 * an optional callback, and handled failures report false.
 */
package com.baidu.input.lazy;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pref.BackupHelper;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyCorpusBackupRequestManager {
    private static LazyCorpusBackupRequestManager instance;
    /**
     * Holds the remote record; clearHelperState and needsUpdate also go through it.
     */
    private LazyCorpusBackupHelper backupHelper;
    private String localDataPath;
    private String keyFilePath;

    private LazyCorpusBackupRequestManager() {
        backupHelper = new LazyCorpusBackupHelper();
        // Both paths are fixed at construction: the corpus ini file and the corpus directory path
        // with key appended.
        localDataPath = LazyCorpusManger.getCorpusIniPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId());
        keyFilePath = LazyCorpusManger.getCorpusDir(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()) + "key";
    }

    public static LazyCorpusBackupRequestManager getInstance() {
        // The unlocked check skips synchronizing once the instance exists; the locked check stops
        // two threads from each creating one.
        if (instance == null) {
            synchronized (LazyCorpusBackupRequestManager.class) {
                if (instance == null) {
                    instance = new LazyCorpusBackupRequestManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns true without touching an existing file, so a corpus already saved by the editor is
     * kept as is.
     */
    private boolean writeFileIfMissing(String path, LazyInfo info) {
        File file = new File(path);
        if (!file.exists()) {
            if (file.getParentFile().exists() && file.getParentFile().isFile()) {
                file.getParentFile().delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return LazyCorpusParse.saveInfo(path, info);
        }
        return true;
    }

    private boolean writeEncryptedBackup(String path, LazyInfo info) {
        boolean result = false;
        File file = new File(path);
        if (file.getParentFile().exists() && file.getParentFile().isFile()) {
            file.getParentFile().delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        JSONObject root = new JSONObject();
        try {
            byte[] infoBytes = LazyCorpusParse.infoToJsonString(info).getBytes();
            // Serialized info under 8 bytes, or encryption returning null, leaves root empty and
            // the file then holds {}; the result only reflects whether bytes were written.
            if (infoBytes != null && infoBytes.length >= 8) {
                byte[] key = BackupHelper.encryptData(infoBytes);
                if (key != null) {
                    JSONObject g = new JSONObject();
                    g.put("name", BackupHelper.JsonTag.getLazyCorporaPath());
                    // Entry 0 pairs the corpus path under name with the encrypted bytes as a UTF-8
                    // string under key.
                    g.put("key", new String(key, "UTF-8"));
                    root.put(String.valueOf(0), g);
                }
            }
            result = writeBytes(path, root.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }


    /**
     * Replaces the file's contents; returns false for null data or when opening, writing or
     * closing throws, true otherwise.
     */
    private boolean writeBytes(String path, byte[] data) {
        if (data != null) {
            File file = new File(path);
            if (file.getParentFile().exists() && file.getParentFile().isFile()) {
                file.getParentFile().delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(data);
                os.flush();
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean prepareBackupFiles() {
        LazyCorpusManger.getInstance();
        LazyInfo info = LazyCorpusParse.loadInfo(
                LazyCorpusManger.getCorpusPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
        // Short-circuits, so the key file is written only once the plain corpus file exists or was
        // written.
        return writeFileIfMissing(localDataPath, info) &&
                writeEncryptedBackup(keyFilePath, info);
    }

    /**
     * Reports false without a network call if preparation fails or either file is missing
     * afterwards.
     */
    public void backup(final LazyCorpusBackupCallback callback) {
        if (prepareBackupFiles()) {
            File corpusFile = new File(localDataPath);
            File keyFile = new File(keyFilePath);
            if (corpusFile.exists() && keyFile.exists()) {
                AccountManagerFactory.getManager().uploadFiles("lazycorpora", corpusFile, keyFile)
                        .subscribe(new Callback<ResponseBody>() {
                            @Override
                            public void onSuc(ResponseBody responseBody) {
                                try {
                                    String response = responseBody.string();
                                    // The reply is Base64 AES text decrypted before parsing; a
                                    // reply without a public object still counts as success.
                                    String aesJson = Global.cipher.AESB64Decrypt(response, "UTF-8");

                                    JSONObject jsonObject = new JSONObject(aesJson);
                                    JSONObject pub = jsonObject.optJSONObject("public");
                                    if (pub != null) {
                                        backupHelper.saveRemoteData(pub);
                                    }
                                    ActionLogger.getInstance().logAction(672);

                                    if (callback != null) {
                                        callback.onLazyCorpusBackupResult(true);
                                    }
                                } catch (JSONException e) {
                                    if (callback != null) {
                                        callback.onLazyCorpusBackupResult(false);
                                    }
                                } catch (IOException e) {
                                    if (callback != null) {
                                        callback.onLazyCorpusBackupResult(false);
                                    }
                                }
                            }

                            @Override
                            public void onFail(int code, String errorMsg) {
                                if (callback != null) {
                                    callback.onLazyCorpusBackupResult(false);
                                }
                            }
                        });
            } else {
                if (callback != null) {
                    callback.onLazyCorpusBackupResult(false);
                }
            }
        } else {
            if (callback != null) {
                callback.onLazyCorpusBackupResult(false);
            }
        }
    }

    public void restore(final LazyCorpusBackupCallback callback) {
        // The callback reports true both when nothing needs downloading and when a download
        // replaced the local file.
        AccountManagerFactory.getManager().getWithToken("lazycorpora").subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    String response = responseBody.string();
                    String aesJson = Global.cipher.AESB64Decrypt(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(aesJson);
                    int tid = jsonObject.optInt("tid");
                    int ctime = jsonObject.optInt("ctime");
                    if (tid == 0 && ctime == 0) {
                        // empty，没有备份文件
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(true);
                        }
                        return;
                    }

                    // A record with a tid or ctime but no public object cannot be compared, so it
                    // fails.
                    if (jsonObject.optJSONObject("public") == null) {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(false);
                        }
                        return;
                    }

                    // false from prepareDownload is reported as success without downloading.
                    boolean update = backupHelper.prepareDownload(jsonObject);
                    if (update) {
                        BackupHelper.FileInfo fileInfo = backupHelper.buildFileInfo(
                                jsonObject,
                                "lazycorpora.conf",
                                BackupHelper.JsonTag.getLazyCorporaPath()
                        );

                        // Downloading to a sibling .temp file leaves the current corpus untouched
                        // until the download completes.
                        final String tempFile = localDataPath + ".temp";
                        APIWrapper.verifyDownloadWithBaseUrl(fileInfo.url, tempFile)
                                .subscribe(new Callback() {
                                    @Override
                                    public void onSuc(Object o) {
                                        // Runs only after a successful download: the current file
                                        // is removed so the temp file can take its path, and the
                                        // callback reports the rename's result.
                                        File corpusFile = new File(localDataPath);
                                        if (corpusFile.exists()) {
                                            corpusFile.delete();
                                        }

                                        File temp = new File(tempFile);
                                        boolean success = temp.renameTo(corpusFile);
                                        if (success && callback != null) {
                                            callback.onLazyCorpusBackupResult(true);
                                        } else if (callback != null) {
                                            callback.onLazyCorpusBackupResult(false);
                                        }
                                    }

                                    @Override
                                    public void onFail(int code, String errMsg) {
                                        if (callback != null) {
                                            callback.onLazyCorpusBackupResult(false);
                                        }
                                    }
                                });
                    } else {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(true);
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onLazyCorpusBackupResult(false);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onLazyCorpusBackupResult(false);
                    }
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                if (callback != null) {
                    callback.onLazyCorpusBackupResult(false);
                }
            }
        });
    }

    /**
     * Uploads only the key file, first clearing the helper's record; a missing key file is written
     * from buildBackupJson, which names the corpus path with no encrypted data.
     */
    public void upload(final LazyCorpusBackupCallback callback) {
        clearHelperState();

        // File only holds a path, so the upload below sees the file written here.
        File keyFile = new File(keyFilePath);
        if (!keyFile.exists()) {
            byte[] keyContent = backupHelper.buildBackupJson().getBytes();
            writeBytes(keyFilePath, keyContent);
        }

        AccountManagerFactory.getManager().uploadWithToken("lazycorpora", keyFile)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuc(ResponseBody responseBody) {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(true);
                        }
                    }

                    @Override
                    public void onFail(int code, String ErrMsg) {
                        if (callback != null) {
                            callback.onLazyCorpusBackupResult(false);
                        }
                    }
                });
    }

    /**
     * Called after local edits and before each upload.
     */
    public void clearHelperState() {
        if (backupHelper != null) {
            backupHelper.deleteRemoteData();
        }
    }

    public boolean needsUpdate() {
        // False when there is no helper, otherwise true when the helper's local record file is
        // absent.
        return backupHelper != null ? backupHelper.isUpdate() : false;
    }

    /**
     * Receives one success flag per finished backup, restore or upload.
     */
    public interface LazyCorpusBackupCallback {
        void onLazyCorpusBackupResult(boolean success);
    }
}
