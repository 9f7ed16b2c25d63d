package com.baidu;

import android.content.Context;

import com.baidu.input.common.utils.Scheme;

import java.io.IOException;

/**
 * Gives the local path of a template package: one in the assets is copied out, one on the
 * network is downloaded, a file path is used as it stands.
 */
public abstract class BaseTemplateDownloader {

    protected final Context context;

    public BaseTemplateDownloader(Context context) {
        this.context = context;
    }

    public String download(String url) throws IOException {
        switch (Scheme.ofUri(url)) {
            case ASSETS:
                return copyAsset(url);
            case HTTP:
            case HTTPS:
                return downloadRemote(url);
            case FILE:
                return Scheme.FILE.stripScheme(url);
            default:
                return url;
        }
    }

    protected abstract String downloadRemote(String url) throws IOException;

    protected abstract String copyAsset(String filePath) throws IOException;
}
