/*
 * Uploads the given settings files to the cloud backup and reports the outcome. upload has
 * fillRequestLists build three parallel lists, posts them with postArrays, and routes both success
 * and failure into onResult. onResult clears local backup data, stores any server reply through
 * PrefBackupHelper and calls toUI with code 107. The map is consumed by the first upload, so a
 * later call sends empty lists.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.pref.PrefBackupHelper;
import com.baidu.input.pub.AccountManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置云备份请求
 */
public final class SettingsBackupReq {
    private INetWorkListener listener;// 通知UI线程更新界面
    private ISubscription subscription;

    /**
     * Settings files keyed by tag; set to null once they have been turned into request parts.
     */
    HashMap<String, byte[]> prefData;
    private PrefBackupHelper backupHelper;

    public SettingsBackupReq(INetWorkListener listener, HashMap<String, byte[]> preFiles) {
        this.listener = listener;
        this.prefData = preFiles;
        backupHelper = PrefBackupHelper.getInstance();
    }

    /**
     * Unsubscribes the pending post and drops the reference, so a second call does nothing.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void upload() {
        List<String> arrKey = new ArrayList<>();
        List<String> arrKeyType = new ArrayList<>();
        List<byte[]> arrValueBlob = new ArrayList<>();

        fillRequestLists(arrKey, arrKeyType, arrValueBlob);

        subscription = AccountManagerFactory.getManager().postArrays(arrKey.toArray(new String[0]),
                arrKeyType.toArray(new String[0]),
                arrValueBlob.toArray(new byte[0][]))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Failure still goes through onResult, so local data is cleared and false
                        // is reported with the error code.
                        try {
                            onResult(null, errorCode);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuc(ResponseBody responseBody) {
                        try {
                            byte[] respBody = responseBody == null ? null : responseBody.bytes();
                            // Success always reports 200 as the code, whatever the body holds.
                            onResult(respBody, 200);
                        } catch (Exception e) {
                            try {
                                // A body-read or onResult error retries onResult with no body,
                                // which reports false.
                                onResult(null, 200);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
    }

    /**
     * 请求参数
     */
    protected final void fillRequestLists(final List<String> keyList,
                                          final List<String> keyTypeList, final List<byte[]> valueList) {
        // Nothing is added for a null or empty map, not even the ukey part.
        if (prefData != null && prefData.size() > 0) {
            // ukey
            keyList.add("ukey");
            keyTypeList.add("ukey");
            // The ukey part comes first and holds the encrypted uid's bytes in the default
            // charset.
            valueList.add(AccountManagerFactory.getManager().getEncryptedUid().getBytes());

            // Each entry becomes a part of type ck named by its tag; HashMap gives no fixed order,
            // but each name stays paired with its data.
            for (Map.Entry<String, byte[]> entry : prefData.entrySet()) {
                String tag = entry.getKey();
                byte[] fileData = entry.getValue();

                try {
                    keyList.add(tag);
                    keyTypeList.add("ck");
                    valueList.add(fileData);
                } catch (Exception e) {
                    return;
                }
            }
            // Cleared so the same files are not added again.
            prefData = null;
        }
    }

    /**
     * 得到服务端返回后的操作
     *
     * @param responseBody 服务端返回数据
     * @throws Exception 异常
     */
    protected void onResult(byte[] responseBody, int code) throws Exception {
        // Starts as false; only a reply that toUtf8String can decode turns it to true.
        String[] strs = new String[]{String.valueOf(false)};

        if (backupHelper != null) {
            // Local data is cleared before the reply is checked, so it is cleared even on failure.
            backupHelper.clearLocalData();

            // 解析服务端返回并更新备份信息
            if (responseBody != null) {
                String json = AccountManagerFactory.getManager().toUtf8String(responseBody);
                if (json != null) {
                    backupHelper.updateRemoteInfo(json);
                    strs[0] = String.valueOf(true);
                }

            }
        }

        if (listener != null) {
            listener.toUI(107, strs, code);
        }
    }

}
