package com.baidu.input.pub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its owner weakly, so pending messages do not keep the owner alive; a
 * message that arrives after the owner is gone is dropped.
 */
public class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakReferenceHandler(T owner) {
        this(Looper.getMainLooper(), owner);
    }

    public WeakReferenceHandler(Looper looper, T owner) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T outer = owner.get();
        if (outer != null) {
            handleMessage(msg, outer);
        }
    }

    protected void handleMessage(Message msg, T outer) {
    }
}
