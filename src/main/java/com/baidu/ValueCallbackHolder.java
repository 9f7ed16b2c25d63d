/*
 * ValueCallback that keeps the most recently delivered value for getValue; it is null until the
 * first delivery.
 */
package com.baidu;

import com.baidu.webkit.sdk.ValueCallback;

public class ValueCallbackHolder<T> implements ValueCallback<T> {

    protected T value;

    public T getValue() {
        return this.value;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceiveValue(T value) {
        this.value = value;
    }
}
