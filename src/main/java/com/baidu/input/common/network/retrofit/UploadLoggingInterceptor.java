package com.baidu.input.common.network.retrofit;

import com.baidu.input.common.function.Consumer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands every response of the chain to the response consumer and every failure to the failure
 * consumer; the request itself goes on unchanged.
 */
public class UploadLoggingInterceptor implements Interceptor {
    private final Consumer<Response> responseConsumer;
    private final Consumer<Throwable> failureConsumer;

    public UploadLoggingInterceptor(Consumer<Response> responseConsumer, Consumer<Throwable> failureConsumer) {
        this.responseConsumer = responseConsumer;
        this.failureConsumer = failureConsumer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (IOException e) {
            notify(failureConsumer, e);
            throw e;
        }
        notify(responseConsumer, response);
        return response;
    }

    private static <T> void notify(Consumer<T> consumer, T value) {
        if (consumer == null) {
            return;
        }
        try {
            consumer.accept(value);
        } catch (Exception ignored) {
            // a failing logger must not fail the request
        }
    }
}
