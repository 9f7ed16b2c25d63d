package com.baidu.simeji.common.interceptor;

import android.content.Context;
import android.content.pm.PackageManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.Protocol;

public class ApkResourceInterceptor implements Interceptor {

    /**
     * Holds its keys weakly, so a cached package Context can be dropped and created again on a
     * later request; the synchronized wrapper covers single gets and puts.
     */
    private final Map<String, Context> mWeakContextMap = Collections.synchronizedMap(new WeakHashMap<String, Context>());
    private final Context mAppContext;

    public ApkResourceInterceptor(Context context) {
        mAppContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!url.isHttps() || !"localhost".equals(url.host()) || ApkResourceRequestBuilder.DEFAULT_PORT != url.port()) {
            return chain.proceed(request);
        }
        List<String> paths = url.pathSegments();
        // At least three segments are needed, e.g. /com.example/asset/fonts/a.ttf gives package
        // com.example, type asset and path fonts/a.ttf; shorter paths are passed on.
        if (paths == null || paths.size() <= 2) {
            return chain.proceed(request);
        }
        String packageName = paths.get(0);
        Context packageContext = mWeakContextMap.get(packageName);
        if (packageContext == null) {
            synchronized (this) {
                // Checked again under the lock so that two threads missing at the same time create
                // the Context only once.
                packageContext = mWeakContextMap.get(packageName);
                if (packageContext == null) {
                    try {
                        packageContext = mAppContext.createPackageContext(packageName, 0);
                        mWeakContextMap.put(packageName, packageContext);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (packageContext == null) {
            throw new IOException("Cannot find the package: " + packageName);
        }
        InputStream inputStream;
        String resourceType = paths.get(1);
        switch (resourceType) {
            case ApkResourceRequestBuilder.SEGMENT_ASSET:
                inputStream = packageContext.getAssets().open(buildResourcePath(paths));
                break;
            case ApkResourceRequestBuilder.SEGMENT_RESOURCE:
                // With a null type the joined path must carry the type itself, e.g.
                // .../res/raw/intro looks up raw/intro; 0 means no match.
                int id = packageContext.getResources().getIdentifier(buildResourcePath(paths), null, packageName);
                if (id != 0) {
                    inputStream = packageContext.getResources().openRawResource(id);
                } else {
                    throw new IOException("Cannot find the resource (" + buildResourcePath(paths) + ") from " + packageName);
                }
                break;
            default:
                throw new IOException("Unknown resource type: " + resourceType);
        }
        return newInputStreamResponse(request, inputStream);
    }

    /**
     * Joins the segments from index 2 with slashes; OkHttp has already decoded them, so an escaped
     * %25 arrives as a literal percent sign.
     */
    private String buildResourcePath(List<String> paths) {
        StringBuilder builder = new StringBuilder();
        for (int i = 2, len = paths.size(); i < len; i++) {
            if (i != 2) {
                builder.append("/");
            }
            builder.append(paths.get(i));
        }
        return builder.toString();
    }

    /**
     * Builds a 200 OK response labelled HTTP/2 whose body streams the given input and reports no
     * type or length.
     */
    public static Response newInputStreamResponse(Request request, InputStream inputStream) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_2).code(HttpsURLConnection.HTTP_OK).message("OK")
                .body(new InputStreamResponseBody(inputStream)).build();
    }

}
