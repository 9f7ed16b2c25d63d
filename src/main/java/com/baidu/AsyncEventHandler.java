/*
 * Handler bound to the given Looper that passes each delivered Message to the owning
 * SailorFeature's async event callback, then to the base Handler's own handling.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;

/**
 * 将异步消息转发给所属的feature处理
 */
public class AsyncEventHandler extends Handler {

    final SailorFeature listener;

    public AsyncEventHandler(SailorFeature listener, Looper looper) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        this.listener.onSailorAsyncEventReceived(msg);
        super.handleMessage(msg);
    }
}
