/*
 * The key list holds the encrypted BDUSS and, when available, the tag JSON. requestClear builds it
 * and posts it through the account manager. send subscribes on the IO scheduler and maps failures,
 * 403 responses and the response's error_code into string results for the listener. The
 * subscription is kept so cancel can stop it. Subclasses may override resultType, buildKeys, send
 * and handleResponse.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.pref.CoreFileBackupHelper;
import com.baidu.input.pub.AccountManagerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the server to clear the account's backed-up core files and reports the outcome with
 * resultType(), 121.
 */
public class CoreFileClearReq {

    /**
     * Set by send and cleared by cancel.
     */
    private ISubscription subscription;

    private INetListener listener;
    private final CoreFileBackupHelper backupHelper;

    public CoreFileClearReq(INetListener listener) {
        this.listener = listener;
        backupHelper = new CoreFileBackupHelper();
    }

    /**
     * 取消链接和解绑
     */

    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void requestClear() {
        List<byte[]> keys = buildKeys();
        // With no encrypted BDUSS, nothing is sent and the listener gets null args straight away.
        if (keys.isEmpty()) {
            if (listener != null) {
                listener.toUI(resultType(), null);
            }
            return;
        }
        // keys holds one or two byte arrays, depending on whether the tag JSON was built.
        send(AccountManagerFactory.getManager()
                .postArraysNamed(
                        new String[]{"ukey",
                                "key"},
                        new String[]{"ukey",
                                "key"},
                        keys.toArray(new byte[][]{})));
    }

    protected void send(IReactiveCall<ResponseBody> call) {
        subscription = call
                .subscribeOn(RxUtils.ioScheduler())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (listener != null) {
                            // Only 403 gives a detailed result, {"false", "403"}; other failures
                            // send null.
                            if (code == 403) {
                                String[] res = new String[]{"false", String.valueOf(code)};
                                listener.toUI(resultType(), res);
                            } else {
                                listener.toUI(resultType(), null);
                            }
                        }
                    }

                    @Override
                    public void onSuc(ResponseBody res) {
                        // A failure reading the body or inside handleResponse is reported as null
                        // args.
                        try {
                            byte[] data = null;
                            if (res != null) {
                                data = res.bytes();
                            }
                            handleResponse(data);
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.toUI(resultType(), null);
                            }
                        }
                    }
                });
    }

    /**
     * Order gives encrypted BDUSS first, then tag JSON. A failing or null tag JSON is skipped;
     * if the encrypted BDUSS fails, an empty list is returned.
     */
    protected int resultType() {
        return 121;
    }

    protected List<byte[]> buildKeys() {
        List<byte[]> keys = new ArrayList<>();
        // encrypted bduss
        try {
            byte[] bdussb = AccountManagerFactory.getManager()
                    .getEncryptedBduss().getBytes();
            keys.add(bdussb);
        } catch (Exception e) {
            return keys;
        }
        // tag json
        String json = backupHelper.buildTagJson();
        if (json != null) {
            try {
                // getBytes uses the platform default charset.
                byte[] bjson = json.getBytes();
                keys.add(bjson);
            } catch (Exception e) {
            }
        }
        return keys;
    }

    protected void handleResponse(byte[] body) throws Exception {
        boolean isSuc = true;
        // A null body or one of at most one byte counts as success without parsing, so an empty
        // body gives {"true"}.
        if (body != null && body.length > 1) {
            isSuc = false;
            try {
                String result = new String(body, 0, body.length, "UTF-8");
                JSONObject jobj = new JSONObject(result);
                // A missing error_code reads as 0, so it counts as success, and 58 also counts as
                // success. Any other code or an unparsable body gives {"false"}.
                int code = jobj.optInt("error_code", 0);
                if (code == 58 || code == 0) {
                    isSuc = true;
                }
            } catch (Exception e) {

            }
        }
        String[] res = new String[]{String.valueOf(isSuc)};
        if (listener != null) {
            listener.toUI(resultType(), res);
        }
    }

}
