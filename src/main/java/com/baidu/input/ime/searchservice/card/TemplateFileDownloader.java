/*
 * Puts template archives into a cache directory: downloadRemote fetches a URL and copyAsset copies
 * a bundled asset. downloadRemote turns the asynchronous Downloader into a blocking call, so it
 * must run on a thread that may wait. Both name the target file from the Base64 of the source
 * string plus ".zip".
 */
package com.baidu.input.ime.searchservice.card;

import android.content.Context;

import com.baidu.BaseTemplateDownloader;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.common.utils.Scheme;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class TemplateFileDownloader extends BaseTemplateDownloader {

    public TemplateFileDownloader(Context context) {
        super(context);
    }


    @Override
    protected String downloadRemote(String url) throws IOException {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback set the flag; countDown happening before
        // await returns makes that write visible to the waiting thread.
        final boolean[] succeeded = new boolean[1];
        final String filePath = buildTemplatePath(url);
        Downloader.Builder builder = new Downloader.Builder();
        builder.setSupportResume(false);
        builder.setUrl(url);
        builder.setTargetFile(new File(filePath));
        builder.build().subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onSuc(Downloader.Result result) {
                        succeeded[0] = true;
                        latch.countDown();
                    }

                    @Override
                    public void onFail(int errorNo, String errorMessage) {
                        latch.countDown();
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            latch.countDown();
            // Restoring the interrupt flag lets callers still see the interruption;
            // InterruptedIOException fits the IOException throws clause.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Template download interrupted: " + url);
        }
        if (!succeeded[0]) {
            throw new IOException("Template download failed: " + url);
        }
        // The path is returned only when the download succeeded.
        return filePath;
    }

    @Override
    protected String copyAsset(String filePath) throws IOException {
        String assetPath = Scheme.ASSETS.stripScheme(filePath);
        // The target name comes from the full string, scheme included, while the asset itself is
        // opened by the stripped path.
        final String cachedIconPath = buildTemplatePath(filePath);
        try (InputStream is = context.getAssets().open(assetPath);
             OutputStream fos = new FileOutputStream(cachedIconPath)) {
            IOUtils.copyBytes(is, fos, 0, is.available(), 1024);
        }
        return cachedIconPath;
    }

    private String buildTemplatePath(String url) {
        String templateRoot = FilesManager.getInstance().getCachePath("dynamic_template/");
        File templatePath = new File(templateRoot);
        if (!templatePath.exists()) {
            templatePath.mkdirs();
        }
        // templateRoot is joined without a separator, so getCachePath must return a path ending in
        // one; the same source always maps to the same file.
        return templateRoot + Base64Encoder.B64Encode(url, "UTF-8") + ".zip";
    }
}
