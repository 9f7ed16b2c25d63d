package com.baidu.input.common.rx;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.NetworkException;

import java.util.concurrent.Executor;
import java.util.function.ToIntFunction;

import io.reactivex.Observable;

public class ReactiveCall<T> implements IRxCall<T> {
    private final ICall<T> source;
    private final Executor subscribeExecutor;
    private final Executor observeExecutor;

    public ReactiveCall(ICall<T> source) {
        this(source, null, null);
    }

    protected ReactiveCall(ICall<T> source, Executor subscribeExecutor, Executor observeExecutor) {
        this.source = source;
        this.subscribeExecutor = subscribeExecutor;
        this.observeExecutor = observeExecutor;
    }

    /**
     * Takes the first item of the chain as the result; an empty chain ends in onFail.
     */
    public static <T> ReactiveCall<T> from(Observable<T> chain) {
        return from(chain, error -> -1);
    }

    /**
     * As from(chain), with the failure code that errorCode gives for the chain's error.
     */
    public static <T> ReactiveCall<T> from(final Observable<T> chain, final ToIntFunction<Throwable> errorCode) {
        return new ReactiveCall<>(callback -> {
            final boolean[] done = new boolean[1];
            chain.take(1).subscribe(value -> {
                done[0] = true;
                callback.onSuc(value);
            }, error -> {
                done[0] = true;
                callback.onFail(errorCode.applyAsInt(error), String.valueOf(error.getMessage()));
            }, () -> {
                if (!done[0]) {
                    callback.onFail(-1, "empty");
                }
            });
        });
    }

    public static <T> ReactiveCall<T> fromChain(Observable<T> chain) {
        return from(chain);
    }

    static <T> ReactiveCall<T> just(final T value) {
        return new ReactiveCall<>(callback -> callback.onSuc(value));
    }

    @Override
    public IReactiveCall<T> subscribeOn(Executor executor) {
        return new ReactiveCall<>(source, executor, observeExecutor);
    }

    @Override
    public IReactiveCall<T> observeOn(Executor executor) {
        return new ReactiveCall<>(source, subscribeExecutor, executor);
    }

    @Override
    public <R> IReactiveCall<R> compose(Transformer<T, R> transformer) {
        return transformer.apply(this);
    }

    @Override
    public <R> IReactiveCall<R> map(final Function<? super T, ? extends R> function) {
        return flatMap(value -> just((R) function.apply(value)));
    }

    @Override
    public <R> IReactiveCall<R> flatMap(final Function<? super T, ? extends IReactiveCall<R>> function) {
        return new ReactiveCall<R>(callback -> subscribe(new Callback<T>() {
            @Override
            public void onSuc(T result) {
                IReactiveCall<R> next;
                try {
                    next = function.apply(result);
                } catch (Exception e) {
                    callback.onFail(e instanceof NetworkException ? ((NetworkException) e).getCode() : -1,
                            String.valueOf(e.getMessage()));
                    return;
                }
                next.subscribe(callback);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public ISubscription subscribe(final Callback<T> callback) {
        final Subscription subscription = new Subscription();
        final boolean[] reported = new boolean[1];
        final Callback<T> target = new Callback<T>() {
            @Override
            public void onSuc(final T result) {
                reported[0] = true;
                deliver(subscription, () -> {
                    if (callback != null) {
                        callback.onSuc(result);
                    }
                });
            }

            @Override
            public void onFail(final int code, final String msg) {
                reported[0] = true;
                deliver(subscription, () -> {
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                });
            }
        };
        Runnable work = () -> {
            if (subscription.isUnsubscribed()) {
                return;
            }
            try {
                source.call(target);
            } catch (RuntimeException e) {
                if (reported[0]) {
                    throw e;
                }
                target.onFail(-1, String.valueOf(e.getMessage()));
            }
        };
        if (subscribeExecutor == null) {
            work.run();
        } else {
            subscribeExecutor.execute(work);
        }
        return subscription;
    }

    private void deliver(final Subscription subscription, final Runnable action) {
        Runnable guarded = () -> {
            if (!subscription.isUnsubscribed()) {
                action.run();
            }
        };
        if (observeExecutor == null) {
            guarded.run();
        } else {
            observeExecutor.execute(guarded);
        }
    }

    private static final class Subscription implements ISubscription {
        private volatile boolean unsubscribed;

        @Override
        public void unsubscribe() {
            unsubscribed = true;
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }
}
