package com.baidu;

import io.reactivex.functions.Consumer;

/**
 * Receives one result; as a Consumer it also takes the item of an Observable.
 */
public interface ResultCallback<T> extends Consumer<T> {
    void onResult(T result);

    @Override
    default void accept(T result) {
        onResult(result);
    }
}
