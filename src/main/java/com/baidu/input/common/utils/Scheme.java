package com.baidu.input.common.utils;

import java.util.Locale;

/**
 * The scheme of a resource address: "http://...", "file:///sdcard/a.png", "drawable://2130837504".
 */
public enum Scheme {
    HTTP("http"),
    HTTPS("https"),
    FILE("file"),
    CONTENT("content"),
    ASSETS("assets"),
    DRAWABLE("drawable"),
    UNKNOWN("");

    private final String scheme;
    private final String uriPrefix;

    Scheme(String scheme) {
        this.scheme = scheme;
        this.uriPrefix = scheme + "://";
    }

    public static Scheme ofUri(String uri) {
        if (uri != null) {
            for (Scheme s : values()) {
                if (s != UNKNOWN && s.belongsTo(uri)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }

    public static Scheme fromUri(String uri) {
        return ofUri(uri);
    }

    public static Scheme fromUrl(String url) {
        return ofUri(url);
    }

    public static Scheme parse(String uri) {
        return ofUri(uri);
    }

    private boolean belongsTo(String uri) {
        return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
    }

    public String wrap(String path) {
        return uriPrefix + path;
    }

    public String toUri(String path) {
        return wrap(path);
    }

    public String stripScheme(String uri) {
        if (uri == null || !belongsTo(uri)) {
            return uri;
        }
        return uri.substring(uriPrefix.length());
    }
}
