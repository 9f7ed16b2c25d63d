/*
 * Downloads a URL into a file as a reactive call, with optional resume of a partial file, writing
 * through a ".tmp" file, and size and MD5 checks. Builder gathers the options, and build() copies
 * them into a new Downloader, falling back to the DonwloaderGlobal suppliers for headers and
 * requests. subscribe runs executeDownload, which chains requestResponse (headers, request on the
 * io scheduler, status and header checks) into saveResponse and writeBody, then verification and,
 * with a temp file, a copy to the target, ending in a Result. The response step writes md5 and
 * size, which checkFileValid reads later. The cancelled flag, set by unsubscribe, stops the write
 * loop and makes the failure steps emit false or nothing instead of throwing.
 */
package com.baidu.input.network.retrofit;

import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.common.util.MD5Utils;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.function.Supplier;
import com.baidu.input.common.network.Header;
import com.baidu.input.common.network.NetworkException;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.ReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.LogManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用 IReactiveCall 封装 retrofit 做下载器
 */
public class Downloader {
    private boolean isGet;
    private String url;
    /**
     * Expected final file length. It is filled from Content-Length only when verifyFile is set;
     * otherwise it stays 0, and checkFileValid then skips the size check.
     */
    private int size;
    private File targetFile;
    /**
     * Target path plus ".tmp". It is set only when useTempFile is on and a target was given, and
     * otherwise stays null.
     */
    private File tempFile;
    /**
     * Volatile because unsubscribe writes it on the caller's thread while writeBody reads it on
     * the io thread.
     */
    private volatile boolean cancelled = false;
    private ProgressListener progressListener;
    private boolean supportResume;
    private boolean hasExtraHeader;
    private boolean noCache;
    private boolean useTempFile;
    /**
     * Expected hash, taken from the builder or, when verifyFile is set and it is empty, from the
     * response ETag.
     */
    private String md5;
    private boolean checkModified;
    private boolean verifyFile;

    private Supplier<String> headerSupplier;
    private DonwloaderGlobal.ResponseBodySupplier bodySupplier;


    private Downloader() {
    }



    /**
     * 下载结果*/
    public static class Result {
        /**
         * 是否下载成功
         */
        private final boolean success;
        /**
         *原始url
         */
        private final String url;

        private final File targetFile;

        Result(boolean success, String url, File targetFile) {
            this.success = success;
            this.url = url;
            this.targetFile = targetFile;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getUrl() {
            return url;
        }

        public File getTargetFile() {
            return targetFile;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "success=" + success +
                    ", url='" + url + '\'' +
                    ", targetFile=" + targetFile +
                    '}';
        }
    }

    /**
     * Builds the whole chain of request, save, verify, optional copy and Result. Headers, and so
     * the Range start, are fixed here, when the chain is built, not when it is subscribed.
     */
    private IReactiveCall<Result> executeDownload() {
        final File outputFile = getOutputFile();
        // The append flag comes from hasPartialFile, which is false whenever useTempFile is on, so
        // temp-file downloads are never opened in append mode.
        IReactiveCall<Boolean> call = saveResponse(requestResponse(), outputFile.getAbsolutePath(), hasPartialFile());
        if (useTempFile) {
            IReactiveCall temp = call.flatMap(new Function<Boolean, IReactiveCall<Boolean>>() {
                @Override
                public IReactiveCall<Boolean> apply(Boolean result) throws Exception {
                    IReactiveCall call;
                    // A failed write or failed check throws a NetworkException unless the download
                    // was cancelled; after a cancel the chain carries false instead.
                    if (!result) {
                        throwIfNotCancelled(36610, "file download error");
                        call = ReactiveCall.from(Observable.just(false));
                        return call;
                    } else if (!checkFileValid(outputFile, md5, size)) {
                        throwIfNotCancelled(36611, "file verify error");
                        call = ReactiveCall.from(Observable.just(false));
                        return call;
                    }

                    // Copies the verified temp file onto the target; the temp file itself is
                    // deleted in the final map step.
                    return moveFile(tempFile, targetFile);
                }
            });
            // When the chain is built off the main thread, the later steps are moved onto the io
            // scheduler; on the main thread no observeOn is added.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                temp = temp.observeOn(RxUtils.ioScheduler());
            }
            call = temp;
        } else
            call = call.flatMap(new Function<Boolean, IReactiveCall<Boolean>>() {
                @Override
                public IReactiveCall<Boolean> apply(Boolean isSuccess) throws Exception {
                    if (!isSuccess) {
                        throwIfNotCancelled(36610, "file download error");
                        return ReactiveCall.from(Observable.just(false));
                    } else if (!checkFileValid(outputFile, md5, size)) {
                        throwIfNotCancelled(36611, "file verify error");
                        return ReactiveCall.from(Observable.just(false));
                    }
                    return ReactiveCall.from(Observable.just(true));
                }
            });
        // Runs only when a Boolean reaches it, not on an error or an empty chain. Result always
        // names targetFile, even when the bytes went to the temp file.
        return call.map(new Function<Boolean, Result>() {
            @Override
            public Result apply(Boolean isSuccess) throws Exception {
                if (useTempFile) {
                    FileUtils.delete(tempFile);
                }
                return new Result(isSuccess, url, targetFile);
            }
        });
    }


    /**
     * Each call starts a new download chain. The returned subscription sets cancelled before
     * disposing, so the write loop stops and the later failure steps stay silent.
     */
    public ISubscription subscribe(Callback<Result> callback) {
        final ISubscription subscription = this.executeDownload().subscribe(callback);
        return new ISubscription() {
            @Override
            public void unsubscribe() {
                cancelled = true;
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }

    public File getOutputFile() {
        return this.useTempFile ? this.tempFile : this.targetFile;
    }

    /**
     * A null file fails and a null md5 passes; otherwise the file's MD5 string is compared to md5,
     * ignoring case.
     */
    private static boolean matchesMd5(File file, String md5) {
        if (file == null) {
            return false;
        } else if (md5 == null) {
            return true;
        } else {
            String fileMd5;
            fileMd5 = MD5Utils.getFileMD5String(file);
            return md5.equalsIgnoreCase(fileMd5);
        }
    }


    /**
     * The first test runs only when verifyFile is on, the file is non-null, size is positive and
     * an md5 is known. It then fails on any length or hash mismatch; for example, size 1000
     * against a 998-byte file gives false. Separately, any non-empty md5 must match even without
     * verifyFile, and an empty md5 passes.
     */
    private boolean checkFileValid(File file, String validMd5, int signSize) {
        if (verifyFile &&
                file != null &&
                signSize > 0 &&
                !TextUtils.isEmpty(validMd5) &&
                (signSize != file.length() || !matchesMd5(file, validMd5))) {
            return false;
        }
        if (!TextUtils.isEmpty(md5)) {
            return matchesMd5(file, md5);
        }
        return true;
    }

    /**
     * Copies rather than renames. Any exception from the copy becomes false, so the chain does not
     * error here.
     */
    private IReactiveCall<Boolean> moveFile(File source, File target) {
        Boolean result = false;
        try {
            FileUtils.copy(source, target);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return ReactiveCall.from(Observable.just(result));
    }

    /**
     * If the body call completes empty, as after a cancel, no Boolean is emitted and the later
     * steps never run.
     */
    private IReactiveCall<Boolean> saveResponse(IReactiveCall<ResponseBody> body, final String destFilename, final boolean append) {
        return body.flatMap(new Function<ResponseBody, IReactiveCall<Boolean>>() {
            @Override
            public IReactiveCall<Boolean> apply(ResponseBody body) throws Exception {
                return saveResponseBody(body, destFilename, append);
            }
        });
    }


    private IReactiveCall<Boolean> saveResponseBody(final ResponseBody responseBody, final String destFilename, final boolean append) {
        boolean success = writeBody(responseBody, destFilename, append);
        return ReactiveCall.from(Observable.just(success));
    }

    /**
     * save response body and report progress
     */
    private boolean writeBody(ResponseBody responseBody, String fileName, boolean append) {
        // Streams the body into the file in 16 KiB chunks and reports progress to
        // progressListener.
        boolean success = false;
        if (responseBody == null) {
            return false;
        } else {
            File file;
            InputStream is = null;
            OutputStream os = null;
            try {
                file = new File(fileName);
                is = responseBody.byteStream();
                os = FileUtils.openOutputStream(file, append);
                if (is != null && os != null) {
                    // contentLength is -1 when the length is unknown, so available() can still
                    // give a positive estimate. For example, -1 and 4096 give fileSize 4096. On a
                    // resume, the length covers only this response's bytes.
                    long fileSize = Math.max(responseBody.contentLength(), is.available());
                    long fileSizeDownloaded = 0L;

                    int percent = 0, previousPercent = 0;
                    byte[] data = new byte[16 * 1024];
                    int len;

                    // cancelled is checked before each read, so a cancel stops the copy after at
                    // most one more chunk.
                    while (!cancelled && (len = is.read(data)) != -1) {
                        os.write(data, 0, len);
                        fileSizeDownloaded += len;
                        if (fileSize > 0L) {
                            // Progress is reported only when the whole percent rises, so there are
                            // at most about 100 callbacks. For example, with fileSize 1,000,000,
                            // the first 16,384 bytes give 1 percent and one callback.
                            percent = (int) (fileSizeDownloaded * 100L / fileSize);
                            if (percent > previousPercent) {
                                if (progressListener != null) {
                                    progressListener.onProgress(fileSizeDownloaded, fileSize, fileSizeDownloaded == fileSize);
                                }
                                previousPercent = percent;
                            }
                        }

                    }

                    // Reports the final count once more after the loop, even when the last chunk
                    // did not raise the percent.
                    if (fileSize > 0L && progressListener != null) {
                        progressListener.onProgress(fileSizeDownloaded, fileSize, fileSizeDownloaded == fileSize);
                    }

                    // With a known length, success requires the byte count to equal fileSize
                    // exactly, so a truncated or cancelled stream yields false. With an unknown
                    // length, success requires the stream to end without a cancel.
                    success = responseBody.contentLength() < 0L ? !cancelled : fileSizeDownloaded == fileSize;
                } else {
                    return false;
                }
            } catch (Exception e) {
                success = false;
                reportError((Throwable) e, fileName);
            } finally {
                // Runs on every path, including the early return when either stream is null.
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }
            return success;
        }
    }

    /**
     * True only when resume is on and the target exists. It is checked again at each call, so once
     * the target is deleted in requestResponse, later checks in that step return false.
     */
    private boolean hasPartialFile() {
        // 使用临时文件的情况下，always false
        return !useTempFile && supportResume && targetFile != null && targetFile.exists();
    }

    /**
     * The url parameter receives whatever the caller passes, which is the file path from
     * writeBody. errno is 1005 when the cause's text contains ENOSPC and 1999 otherwise. A JSON
     * failure is only printed.
     */
    private void reportError(Throwable throwable, String url) {
        try {
            JSONObject e = new JSONObject();
            e.put("dms", 0);
            if (throwable.getCause() != null && throwable.getCause().toString().contains("ENOSPC")) {
                e.put("errno", 1005);
            } else {
                e.put("errno", 1999);
            }

            e.put("status", 0);
            e.put("url", url);
            LogManager.getInstance().report(0, e.toString());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }


    /**
     * After unsubscribe no error is raised, and the chain goes on with false or no body
     * instead.
     */
    private void throwIfNotCancelled(int code, String message) throws Exception {
        if (!cancelled) {
            throw new NetworkException(code, message);
        }
    }

    /**
     * Issues the request on the io scheduler and turns the response into a body or a failure. As a
     * side effect, it fills md5 and size for the later verification.
     */
    private IReactiveCall<ResponseBody> requestResponse() {
        Map<String, String> headers = this.buildHeaders();
        return NetworkUtil.toReactiveCall(this.bodySupplier.request(isGet, url, headers))
                .subscribeOn(RxUtils.ioScheduler())
                .flatMap(new Function<Response<ResponseBody>, IReactiveCall<ResponseBody>>() {
                    @Override
                    public IReactiveCall<ResponseBody> apply(Response<ResponseBody> response) throws Exception {
                        // A non-2xx status throws a NetworkException carrying the HTTP code and
                        // message.
                        if (!response.isSuccessful()) {
                            throwIfNotCancelled(response.code(), response.message());
                            // Only reached after a cancel, so the chain completes quietly
                            // without a body.
                            return ReactiveCall.from(Observable.<ResponseBody>empty());

                        } else {
                            // A full response to a resume carries the whole file, so the partial
                            // file is dropped and the body is written from the start.
                            if (hasPartialFile() && response.code() != 206) {
                                // A status other than 206 Partial Content means the server ignored
                                // the Range header.
                                FileUtils.delete(targetFile);
                            }
                            // 文件可能变化了，需要重来
                            if (hasPartialFile() && checkModified
                                    && response != null && response.headers() != null) {
                                // A partial file whose modified time is older than the server's
                                // Last-Modified header is treated as stale, and the download
                                // fails. A time of 0, as for a missing file, skips this check.
                                Date newDate = response.headers().getDate("Last-Modified");
                                if (newDate != null) {
                                    long lastModified = newDate.getTime();
                                    long fileLastModified = getOutputFile().lastModified();
                                    if (fileLastModified > 0L && fileLastModified < lastModified) {
                                        throwIfNotCancelled(36609, "file modify error");
                                        return ReactiveCall.from(Observable.<ResponseBody>empty());
                                    }
                                }
                            }

                            if (verifyFile) {
                                if (TextUtils.isEmpty(md5)) {
                                    // The ETag is used as the expected hash, with one pair of
                                    // surrounding double quotes stripped when its first and last
                                    // characters are quotes. For example, "\"abc\"" becomes abc.
                                    md5 = response.headers().get("ETag");
                                    if (!TextUtils.isEmpty(md5)
                                            && md5.indexOf("\"") == 0
                                            && md5.lastIndexOf("\"") == md5.length() - 1) {
                                        md5 = md5.substring(1, md5.length() - 1);
                                    }
                                }
                                try {
                                    // On a resume, the existing bytes are added so that size
                                    // matches the finished file; for example, 400 on disk plus
                                    // Content-Length 600 gives 1000. A missing or unparsable
                                    // header is ignored and leaves size as it was.
                                    size = Integer.parseInt(response.headers().get("Content-Length"));
                                    if (hasPartialFile()) {
                                        final File file = getOutputFile();
                                        if (file != null && file.exists()) {
                                            size += getOutputFile().length();
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }

                            return ReactiveCall.from(Observable.just(response.body()));
                        }

                    }
                });

    }


    /**
     * Sets the Range start to the current target length when resuming, and adds the supplier's
     * extra header when hasExtraHeader is on.
     */
    private Map<String, String> buildHeaders() {
        final Header.Builder headerBuilder = new Header.Builder();
        if (hasPartialFile()) {
            headerBuilder.setRangeStart(targetFile.length());
        }
        if (hasExtraHeader) {
            headerBuilder.addExtraHeader(headerSupplier.get());
        }
        return headerBuilder.build();
    }


    /**
     * Holds the options until build() copies them into a new Downloader. isGet starts true, and
     * there are no setters for it or for the two suppliers.
     */
    public static class Builder {
        private boolean isGet = true;

        private String url;
        private File targetFile;
        private boolean noCache;
        private boolean supportResume;
        private boolean hasExtraHeader;
        private boolean checkModified;
        private boolean verifyFile;
        private boolean useTempFile;
        private String md5;
        private ProgressListener progressListener;

        private Supplier<String> headerSupplier;
        private DonwloaderGlobal.ResponseBodySupplier bodySupplier;

        public Builder setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public Builder setSupportResume(boolean supportResume) {
            this.supportResume = supportResume;
            return this;
        }

        public Builder setHasExtraHeader(boolean hasExtraHeader) {
            this.hasExtraHeader = hasExtraHeader;
            return this;
        }

        public Builder setUseTempFile(boolean useTempFile) {
            this.useTempFile = useTempFile;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTargetFile(File targetFile) {
            this.targetFile = targetFile;

            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setNoCache(boolean noCache) {
            this.noCache = noCache;
            return this;
        }

        public Builder setCheckModified(boolean checkModified) {
            this.checkModified = checkModified;
            return this;
        }

        public Builder setVerifyFile(boolean verifyFile) {
            this.verifyFile = verifyFile;
            return this;
        }

        public Downloader build() {
            Downloader downloader = new Downloader();
            downloader.isGet = this.isGet;
            downloader.progressListener = this.progressListener;
            downloader.supportResume = this.supportResume;
            downloader.hasExtraHeader = this.hasExtraHeader;
            downloader.noCache = this.noCache;
            downloader.useTempFile = this.useTempFile;
            // The temp path is derived from the target, so two downloads to the same target share
            // one ".tmp" file.
            downloader.tempFile = this.useTempFile && this.targetFile != null
                    ? new File(this.targetFile.getPath() + ".tmp") : null;
            downloader.url = this.url;

            downloader.targetFile = this.targetFile;
            downloader.md5 = this.md5;
            downloader.noCache = this.noCache;
            downloader.checkModified = this.checkModified;
            downloader.verifyFile = this.verifyFile;
            // When the builder has no supplier of its own, which is every time, since there is no
            // setter, the DonwloaderGlobal defaults are used.
            downloader.headerSupplier = this.headerSupplier == null ? DonwloaderGlobal.getStringSupplier() : this.headerSupplier;
            downloader.bodySupplier = this.bodySupplier == null ? DonwloaderGlobal.getResponseBodySupplier() : this.bodySupplier;

            return downloader;
        }

    }


}
