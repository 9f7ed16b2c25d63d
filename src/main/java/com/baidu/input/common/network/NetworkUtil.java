package com.baidu.input.common.network;

import com.baidu.input.common.rx.ReactiveCall;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Turns the services' calls into reactive calls. A failure reaches onFail with the HTTP status,
 * the code of a NetworkException, or -1.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static <T> ReactiveCall<T> wrap(Observable<T> chain) {
        return ReactiveCall.from(chain, NetworkUtil::codeOf);
    }

    public static <T> ReactiveCall<T> wrap(final Call<T> call) {
        return new ReactiveCall<>(callback -> {
            Response<T> response;
            try {
                response = call.clone().execute();
            } catch (IOException e) {
                callback.onFail(-1, String.valueOf(e.getMessage()));
                return;
            }
            if (response.isSuccessful()) {
                callback.onSuc(response.body());
            } else {
                callback.onFail(response.code(), response.message());
            }
        });
    }

    public static <T> ReactiveCall<T> toReactiveCall(Observable<T> chain) {
        return wrap(chain);
    }

    public static <T> ReactiveCall<T> toRxCall(Observable<T> chain) {
        return wrap(chain);
    }

    /**
     * The path and query of a full URL, to be resolved against the configured base URL, so that a
     * request the code addresses to a named host goes to the server the settings name.
     */
    public static String toServerPath(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        String query = parsed.encodedQuery();
        return parsed.encodedPath().substring(1) + (query == null ? "" : "?" + query);
    }

    /**
     * The current time as "yyyyMMddHHmmss", with the milliseconds appended when asked for.
     */
    public static String getTimeStamp(boolean withMillis) {
        return new SimpleDateFormat(withMillis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss", Locale.US)
                .format(new Date());
    }

    private static int codeOf(Throwable error) {
        if (error instanceof HttpException) {
            return ((HttpException) error).code();
        }
        if (error instanceof NetworkException) {
            return ((NetworkException) error).getCode();
        }
        return -1;
    }
}
