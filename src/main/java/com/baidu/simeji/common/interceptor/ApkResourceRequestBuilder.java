package com.baidu.simeji.common.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Request;

public class ApkResourceRequestBuilder {

    public static final String DEFAULT_URL = "https://localhost:9527/";
    public static final String DEFAULT_HOST = "localhost";
    public static final int DEFAULT_PORT = 9527;

    public static final String SEGMENT_ASSET = "asset";
    public static final String SEGMENT_RESOURCE = "res";

    private String mPackageName;

    private String mAssetPath;
    private String mResourcePath;

    public ApkResourceRequestBuilder packageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    public ApkResourceRequestBuilder withAsset(String path) {
        clearPath();
        mAssetPath = path;
        return this;
    }

    public ApkResourceRequestBuilder withResource(String path) {
        clearPath();
        mResourcePath = path;
        return this;
    }

    /**
     * The id goes into the path as decimal text.
     */
    public ApkResourceRequestBuilder withResourceId(int id) {
        clearPath();
        mResourcePath = String.valueOf(id);
        return this;
    }

    /**
     * Lets the last with* call win, so the asset branch in buildUri never hides a later resource
     * path.
     */
    private void clearPath() {
        mAssetPath = null;
        mResourcePath = null;
    }

    public Request build() {
        return new Request.Builder().url(buildUri().toString()).build();
    }

    public Uri buildUri() {
        StringBuilder builder = new StringBuilder(DEFAULT_URL);
        if (!TextUtils.isEmpty(mPackageName)) {
            builder.append(mPackageName).append("/");
        } else {
            throw new RuntimeException(new IllegalArgumentException("Package name cannot be empty."));
        }
        if (!TextUtils.isEmpty(mAssetPath)) {
            builder.append(SEGMENT_ASSET).append("/").append(mAssetPath.replace("%", "%25"));
        } else if (!TextUtils.isEmpty(mResourcePath)) {
            builder.append(SEGMENT_RESOURCE).append("/").append(mResourcePath.replace("%", "%25"));
        } else {
            throw new RuntimeException(new IllegalArgumentException("Resource path cannot be empty."));
        }
        return Uri.parse(builder.toString());
    }

}
