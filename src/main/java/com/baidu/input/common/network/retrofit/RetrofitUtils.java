package com.baidu.input.common.network.retrofit;

import com.baidu.input.common.function.Supplier;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances of the services. The application sets the shared configuration
 * once with init; getRetrofit builds the shared instance from it.
 */
public final class RetrofitUtils {
    private static volatile Configuration configuration;
    private static volatile Retrofit retrofit;

    private RetrofitUtils() {
    }

    public static synchronized void init(Configuration config) {
        configuration = config;
        retrofit = null;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static Configuration getConfig() {
        return configuration;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitUtils.class) {
                if (retrofit == null) {
                    retrofit = createRetrofit(configuration);
                }
            }
        }
        return retrofit;
    }

    public static Retrofit createRetrofit(Configuration config) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        for (Interceptor interceptor : config.interceptors) {
            client.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(String.valueOf(config.baseUrl.get()))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static final class Configuration {
        private final Supplier<?> baseUrl;
        private final List<Interceptor> interceptors;

        private Configuration(Builder builder) {
            this.baseUrl = builder.baseUrl;
            this.interceptors = new ArrayList<>(builder.interceptors);
        }

        public static final class Builder {
            private Supplier<?> baseUrl;
            private final List<Interceptor> interceptors = new ArrayList<>();

            public Builder baseUrl(final String url) {
                this.baseUrl = () -> url;
                return this;
            }

            /**
             * The url is asked for each time a Retrofit instance is built from the configuration.
             */
            public Builder baseUrl(Supplier<?> url) {
                this.baseUrl = url;
                return this;
            }

            public Builder addInterceptor(Interceptor interceptor) {
                interceptors.add(interceptor);
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
