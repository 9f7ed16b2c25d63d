/*
 * Asks the server to clear backed-up settings and then removes the local copies. clear posts two
 * named parts, ukey and key, whose values buildClearParams supplies in that order. Both callbacks
 * end in onResult or in a direct false report with code 108. onResult does not read the reply:
 * when a PrefBackupHelper is present it clears local data, deletes the config files and reports
 * true, passing the request code on unchanged.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.pref.PrefBackupHelper;
import com.baidu.input.pub.AccountManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置清除请求
 */
public final class SettingsClearReq {
    private INetWorkListener listener;// 通知UI线程更新界面
    private ISubscription subscription;

    private PrefBackupHelper backupHelper;

    public SettingsClearReq(INetWorkListener listener) {
        this.listener = listener;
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

    public void clear() {
        // The value list lines up by position with the two names: the encrypted uid goes with ukey
        // and the tag JSON goes with key.
        subscription = AccountManagerFactory.getManager().postArraysNamed(new String[]{"ukey", "key"}, new String[]{"ukey", "key"}, buildClearParams().toArray(new byte[0][]))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        try {
                            // Even a failed request reaches onResult, which clears local data and
                            // reports true with the error code, so only the code tells the
                            // listener that the request failed.
                            onResult(null, errorCode);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuc(ResponseBody responseBody) {
                        try {
                            byte[] respBody = responseBody == null ? null : responseBody.bytes();
                            onResult(respBody, 200);
                        } catch (Exception e) {
                            // A body-read or onResult error reports false with 200, without
                            // retrying onResult.
                            if (listener != null) {
                                listener.toUI(108, new String[]{String.valueOf(false)}, 200);
                            }
                        }
                    }
                });
    }

    /**
     * 请求参数
     */
    protected List<byte[]> buildClearParams() {
        List<byte[]> arrValueBlob = new ArrayList<>();
        // If the ukey cannot be read, an empty value is added here so the tag JSON keeps the second
        // position.
        try { // ukey
            arrValueBlob.add(AccountManagerFactory.getManager().getEncryptedUid().getBytes());
        } catch (Exception e) {
            arrValueBlob.add(new byte[0]);
        }

        // The tags come from PrefBackupHelper; when they are null, only the ukey value is added.
        String flagJson = backupHelper.getJsonTags();
        if (flagJson != null) {
            try { // 要清除的标签
                arrValueBlob.add(flagJson.getBytes());
            } catch (Exception e) {
            }
        }

        return arrValueBlob;
    }

    /**
     * 得到服务端返回后的操作
     *
     * @param responseBody 服务端返回数据
     * @throws Exception 异常
     */
    protected void onResult(byte[] responseBody, int code) throws Exception {
        // Stays false only when there is no PrefBackupHelper; responseBody is never examined.
        String[] strs = new String[]{String.valueOf(false)};

        if (backupHelper != null) {
            backupHelper.clearLocalData();
            backupHelper.deleteConfigFiles();
            strs[0] = String.valueOf(true);
        }

        if (listener != null) {
            listener.toUI(108, strs, code);
        }
    }
}
