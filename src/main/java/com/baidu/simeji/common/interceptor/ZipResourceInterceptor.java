package com.baidu.simeji.common.interceptor;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.HttpUrl;

public class ZipResourceInterceptor implements Interceptor {

    /**
     * A plain WeakHashMap; this class reads and writes it only inside synchronized(this).
     */
    private final Map<String, ZipFile> mWeakZipFileMap = new WeakHashMap<>();
    private final Context mAppContext;

    public ZipResourceInterceptor(Context context) {
        mAppContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!url.isHttps() || !"localhost".equals(url.host()) || ZipResourceRequestBuilder.DEFAULT_PORT != url.port()) {
            return chain.proceed(request);
        }
        // HttpUrl decodes the values, so the %2f that ZipResourceRequestBuilder writes for each
        // slash arrives as / again.
        String zipPath = url.queryParameter("zip");
        String filePath = url.queryParameter("file");
        // Opened zip files are cached per path; the lookup and the open happen under one lock, so
        // each path is opened once.
        ZipFile zipFile;
        synchronized (this) {
            zipFile = mWeakZipFileMap.get(zipPath);
            if (zipFile == null) {
                try {
                    zipFile = new ZipFile(zipPath);
                    mWeakZipFileMap.put(zipPath, zipFile);
                } catch (IOException e) {
                    // An unreadable zip is only logged; zipFile stays null and the request is
                    // passed on below.
                    e.printStackTrace();
                }
            }
        }
        if (zipFile != null) {
            ZipEntry entry = zipFile.getEntry(filePath);
            if (entry != null) {
                return ApkResourceInterceptor.newInputStreamResponse(request, zipFile.getInputStream(entry));
            }
        }
        return chain.proceed(request);
    }

}
