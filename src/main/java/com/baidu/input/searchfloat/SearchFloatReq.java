/*
 * Fetches search-float data on each connect() call and reports through INetListener.toUI with code
 * 0. A failure or any exception sends null data, and success sends a two-element array of "true"
 * and the body text. A null body or a null listener sends nothing on success, and a null listener
 * is skipped on failure. handleBytes is protected, so a subclass can replace how the bytes are
 * turned into data.
 */
package com.baidu.input.searchfloat;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;

/**
 * 浮窗请求信息
 */

public class SearchFloatReq {
    private INetListener listener;
    public SearchFloatReq(INetListener listener) {
        this.listener = listener;
    }
    public void connect() {
        APIWrapper.fetchSearchFloatData()
                .compose(RxUtils.getTransformer())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String error) {
                        if(listener!=null)
                            listener.toUI(0,null);
                    }

                    @Override
                    public void onSuc(ResponseBody responseBody) {
                        // Errors from reading the body and from handleBytes are reported just like
                        // a request failure, so the listener cannot tell them apart.
                        try {
                            byte[] bytes = null;
                            if (responseBody != null) {
                                bytes = responseBody.bytes();
                            }
                            handleBytes(bytes);
                        } catch (Exception e) {
                            if(listener!=null)
                                listener.toUI(0,null);
                        }
                    }
                });
    }

    protected void handleBytes(byte[]bytes) throws Exception {
        if( bytes!=null && listener!=null) {
            // new String(bytes) decodes with the platform default charset.
            String[] data = {"true", new String(bytes)};
            listener.toUI(0, data);
        }
    }

}
