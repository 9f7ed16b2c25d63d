package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.pub.Global;

public abstract class UploadTask {

    private boolean rsaEnabled = true;

    public void upload(Context context, final StatsUploadCallback callback) {
        byte[] data = buildPayload(context);
        if (data != null && rsaEnabled) {
            data = Global.cipher.RSAEncrypt(data);
        }

        if (data != null) {
            createCall(data).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String message) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onSuc(ResponseBody data) {
                    onUploaded();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    protected void disableRsa() {
        rsaEnabled = false;
    }

    protected abstract byte[] buildPayload(Context context);

    protected abstract IReactiveCall<ResponseBody> createCall(byte[] data);

    protected abstract void onUploaded();

}
