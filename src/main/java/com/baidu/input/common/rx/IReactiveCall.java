package com.baidu.input.common.rx;

import com.baidu.input.common.function.Function;

import java.util.concurrent.Executor;

/**
 * A deferred call: nothing runs until subscribe. The work runs on the subscribeOn executor (or the
 * subscribing thread) and its result reaches the Callback on the observeOn executor.
 */
public interface IReactiveCall<T> {
    IReactiveCall<T> subscribeOn(Executor executor);

    IReactiveCall<T> observeOn(Executor executor);

    <R> IReactiveCall<R> compose(Transformer<T, R> transformer);

    <R> IReactiveCall<R> map(Function<? super T, ? extends R> function);

    <R> IReactiveCall<R> flatMap(Function<? super T, ? extends IReactiveCall<R>> function);

    ISubscription subscribe(Callback<T> callback);

    default IReactiveCall<T> runOn(Executor executor) {
        return subscribeOn(executor);
    }

    default IReactiveCall<T> callbackOn(Executor executor) {
        return observeOn(executor);
    }

    default IReactiveCall<T> schedule(Executor executor) {
        return subscribeOn(executor);
    }

    default <R> IReactiveCall<R> schedule(Transformer<T, R> transformer) {
        return compose(transformer);
    }

    default <R> IReactiveCall<R> transform(Transformer<T, R> transformer) {
        return compose(transformer);
    }

    default <R> IReactiveCall<R> then(Function<? super T, ? extends IReactiveCall<R>> function) {
        return flatMap(function);
    }

    default ISubscription execute(Callback<T> callback) {
        return subscribe(callback);
    }

    default ISubscription enqueue(Callback<T> callback) {
        return subscribe(callback);
    }

    interface Transformer<T, R> {
        IReactiveCall<R> apply(IReactiveCall<T> call);
    }
}
