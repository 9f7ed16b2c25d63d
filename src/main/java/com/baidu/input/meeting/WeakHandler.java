/*
 * Handler base class that holds its referent weakly, so pending messages do not keep it alive;
 * getReferent returns null once the referent is collected.
 */
package com.baidu.input.meeting;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> reference;

    public WeakHandler(T referent) {
        this.reference = new WeakReference<>(referent);
    }

    public T getReferent() {
        return reference.get();
    }
}
