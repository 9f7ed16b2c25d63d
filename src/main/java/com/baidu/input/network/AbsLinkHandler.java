/*
 * Runs one network request on its own thread and reports the outcome to an INetListener through
 * toUI. Subclasses plug in the request body, headers and response handling through protected
 * hooks. run chooses between an HTTP exchange and a UDP probe that first checks for a VPN
 * interface. The HTTP path may write the body to memory or a file, report progress, resume ranged
 * downloads and reject HTML pages. performRequest returns true when a failure notification is
 * still owed. A static application context must be set through setContext before requests can run.
 */
package com.baidu.input.network;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.LogManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.input.ImeApplicationLike;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsLinkHandler implements Runnable {

    /**
     * Request types select special handling: 10 gets the status code on failure, 36 and 109 skip
     * the auth cookie, 68 and 6 compare Last-Modified on ranged reads, and 68 reports "false" on
     * any IO error.
     */
    public byte requestType;
    protected INetListener listener;
    protected String url;
    private boolean cancelled;
    // activity will update the processbar if this set to true
    private boolean reportProgress;
    protected String filePath; // if null, store the result to byte[]
    protected boolean isJson;

    // used to check requested url is not html page
    private boolean checkHtmlResponse = true;
    // skip reading content body
    private boolean skipBody = false;

    protected boolean multipart;
    private ProxyHttpClient httpClient;
    /**
     * Overridden to 10 s in performRequest whenever firstAttempt is set.
     */
    protected int timeout = 5000; // 5s timeout

    // default to form url encode format
    protected String contentType = "application/x-www-form-urlencoded";
    // content length of the response entity
    private int contentLength = -1;

    // -1 means not initialized
    private int statusCode;

    private Throwable exception;

    private String etag;

    // when set, checks for a VPN interface and sends a UDP request instead of HTTP
    protected boolean checkNetworkInterfaces;

    // when set, waits briefly before connecting and uses a longer timeout
    protected boolean firstAttempt = true;

    /**
     * Shared by every handler; holds the application context so a short-lived Activity is not
     * retained.
     */
    private static Context sContext;

    private long lastModified = 0;
    private long remoteLastModified = 0;

    public AbsLinkHandler(final INetListener aListener) {
        listener = aListener;
        multipart = false;
        checkNetworkInterfaces = false;
        remoteLastModified = 0;
        // SysInfo is initialized lazily here and failures are ignored, so requests may still
        // proceed without device info, which only disables the query-string append.
        if (Global.clientInfo == null || SysInfo.deviceInfo == null) {
            try {
                SysInfo.init(sContext);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each connect starts a new thread; the same instance's fields are reused, so calling it again
     * while running shares state.
     */
    public final void connect() {
        new Thread(this).start();
    }

    @Override
    public final void run() {
        // cancelled is reset here, so setCancelled only has an effect once run has started.
        boolean needsNotification = false;
        exception = null;
        statusCode = -1;
        cancelled = false;

        if (!checkNetworkInterfaces) {
            try {
                if (firstAttempt) {
                    // Delays the first attempt by 511 ms before the request.
                    Thread.sleep(511);
                }

                // perform request
                needsNotification = performRequest(url);
            } catch (IOException e) {
                closeClient();
                exception = e;

                int errno;
                // A socket timeout triggers exactly one retry; if the retry succeeds its result
                // decides the notification, and a failing retry always notifies.
                if (e instanceof SocketTimeoutException) {
                    errno = 1002;
                    // retry download
                    try {

                        // perform request
                        needsNotification = performRequest(url);
                    } catch (Exception e2) {
                        closeClient();
                        exception = e2;
                        needsNotification = true;
                    }
                } else if (e instanceof ConnectException) {
                    needsNotification = true;
                    errno = 1001;
                } else if (e instanceof UnknownHostException) {
                    needsNotification = true;
                    errno = 1003;
                } else if (e instanceof SSLException) {
                    errno = 1004;
                    needsNotification = true;
                } else if (e.getCause() != null
                        && e.getCause().toString().contains("ENOSPC")) { // 存储空间不足
                    errno = 1005;
                    needsNotification = true;
                } else if (e instanceof SocketException) {
                    errno = 1006;
                    needsNotification = true;
                } else {
                    errno = 1999;
                    needsNotification = true;
                }
                // Every IO failure is logged with dms and status 0 and one of the errnos chosen
                // above.
                try {
                    JSONObject o = new JSONObject();
                    o.put("dms", 0);
                    o.put("status", 0);
                    o.put("errno", errno);
                    o.put("url", url);
                    o.put("msg", e.getMessage());
                    LogManager.getInstance().log(0, o.toString());
                } catch (JSONException e0) {
                    e0.printStackTrace();
                }
                // Type 68 gets {"false"} and returns early, even when the timeout retry above
                // succeeded, so the usual notification at the end is skipped.
                if (requestType == 68) {
                    if (listener != null) {
                        listener.toUI(requestType, new String[] { "false" });
                    }
                    return;
                }

            } catch (Exception e) {
                closeClient();
                exception = e;
                needsNotification = true;
            } catch (OutOfMemoryError e) {
                closeClient();
                exception = e;
                needsNotification = true;
            }
        } else {
            try {
                for (NetworkInterface intf : Collections
                        .list(NetworkInterface.getNetworkInterfaces())) {
                    // Down interfaces and unnamed ones are skipped; finding a tun0 or ppp0
                    // interface marks the VPN flag and ends run without any UDP send or listener
                    // call.
                    if (!intf.isUp() || TextUtils.isEmpty(intf.getName())) {
                        continue;
                    }
                    if (intf.getName().contains("tun0")
                            || intf.getName().contains("ppp0")) {
                        Global.isVpnConnected = true;
                        return;
                    }
                }
                Global.isVpnConnected = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when no VPN interface matched or enumeration failed.
            needsNotification = sendUdp();
        }

        if (needsNotification) {
            // Failure notifications carry null for most types; type 10 gets {"false", statusCode},
            // where statusCode stays -1 if no response arrived.
            if (requestType != 10) {
                if (listener != null) {
                    listener.toUI(requestType, null);
                }
            } else {
                if (listener != null) {
                    listener.toUI(requestType, new String[] { "false",
                            statusCode + "" });
                }
            }
        }

    }

    private final boolean performRequest(final String aUrl) throws Exception {
        // Without a context the request is never attempted and the caller is told a failure
        // notification is needed.
        if (sContext == null) {
            return true;
        }
        if (aUrl.startsWith("https")) {
            httpClient = ProxyHttpClient.create(sContext, null, true);
        } else {
            httpClient = ProxyHttpClient.create(sContext, null, false);
        }
        if (httpClient == null) {
            return true;
        }

        HttpUriRequest request = null;
        StringBuilder urlBuilder = new StringBuilder(aUrl);
        if (null != SysInfo.deviceInfo && shouldAppendDeviceInfo()) {
            char splitSign;
            if (aUrl.indexOf('?') <= 0) {
                splitSign = '?';
            } else {
                splitSign = '&';
            }
            urlBuilder.append(splitSign);
            urlBuilder.append(ImeApplicationLike.getDeviceInfo());
        }

        if (firstAttempt) {
            timeout = 10000;
        }

        byte[] data = getRequestBody();

        boolean loadMore = false;
        // A null body from getRequestBody makes a GET; any body, even empty, makes a POST.
        if (null == data) {
            request = new HttpGet(urlBuilder.toString());
            String[][] extraHeaders = getHeaders();
            if (extraHeaders != null) {
                for (int i = 0; i < extraHeaders.length; i++) {
                    final String myName = extraHeaders[i][0];
                    ((HttpGet) request).addHeader(myName, extraHeaders[i][1]);
                    // A RANGE header marks the request as a resume, which accepts 206 responses
                    // and makes file output append.
                    if ("RANGE".equals(myName)) {
                        loadMore = true;
                    }
                }
            }
        } else {
            request = new HttpPost(urlBuilder.toString());
            ByteArrayEntity entity = new ByteArrayEntity(data);
            if (multipart) {
                entity.setContentType("multipart/form-data; boundary=6261696475696D65");
            } else {
                entity.setContentType(contentType);
            }
            ((HttpPost) request).setEntity(entity);
        }

        if (requestType != 36
                && requestType != 109) {
            addAuthCookie((HttpRequestBase) request);
        }

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                timeout);

        // perform request
        long startTime = System.currentTimeMillis();
        HttpResponse response = httpClient.execute(request);

        // A cancel during execute closes the client and returns false, so no failure is reported.
        if (cancelled) {
            httpClient.close();
            return false;
        }
        // check response code
        int status = response.getStatusLine().getStatusCode();

        // Each completed exchange is logged with its elapsed milliseconds, HTTP status and the URL
        // without device info.
        JSONObject offlineLogJson = new JSONObject(); // 将发包信息存入log文件
        offlineLogJson.put("dms", System.currentTimeMillis() - startTime);
        offlineLogJson.put("status", status);
        offlineLogJson.put("url", aUrl);
        offlineLogJson.put("errno", 0);
        LogManager.getInstance()
                .log(0, offlineLogJson.toString());

        Header header = response.getFirstHeader("ETag");
        if (header != null) {
            etag = header.getValue();
        }
        statusCode = status;
        // 200 is always accepted, 206 only for ranged requests; 304 notifies type 38 and other
        // statuses return true so run sends the failure notification.
        if (status == HttpURLConnection.HTTP_OK
                || (loadMore && status == HttpStatus.SC_PARTIAL_CONTENT)) {
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            contentLength = (int) entity.getContentLength();
            isJson = entity.getContentType() != null
                    && entity.getContentType().getValue()
                    .equals("application/json");

            // Reports the length and target path via type 39 without reading the body; a missing
            // length shows as -1.
            if (skipBody) {
                listener.toUI(39, new String[] {
                        Integer.toString(contentLength), filePath });
                httpClient.close();
                return false;
            }

            if (loadMore && (requestType == 68
                    || requestType == 6)) {
                parseLastModified(response);
                // A positive remote time older than the parsed Last-Modified aborts the download
                // with a "-1" progress value.
                if (remoteLastModified > 0 && remoteLastModified < lastModified) {
                    listener.toUI(40, new String[] { "-1" });
                    remoteLastModified = 0;
                    httpClient.close();
                    return false;
                }
            }

            OutputStream out;
            // With no file path the body is collected in memory for handleResponse.
            if (filePath == null) {
                out = new ByteArrayOutputStream();
            } else {
                // Public-storage paths, files-dir paths and bare names append only for ranged
                // requests.
                if (FilesManager.getInstance().isSdcardPath(filePath)
                        || FilesManager.getInstance().isSdcardPath(filePath)) {
                    out = new FileOutputStream(filePath, loadMore);
                } else {
                    // Paths in the app's files directory are reduced to their final name, because
                    // openFileOutput accepts only names without separators.
                    if (FilesManager.getInstance().isFilesDirPath(filePath)) {
                        out = sContext.openFileOutput(
                                filePath.substring(filePath
                                        .lastIndexOf(File.separatorChar) + 1),
                                Context.MODE_PRIVATE
                                        | (loadMore ? Context.MODE_APPEND : 0));
                    } else {
                        if (!filePath.contains(File.separator)) {
                            out = sContext.openFileOutput(filePath,
                                    Context.MODE_PRIVATE
                                            | (loadMore ? Context.MODE_APPEND : 0));
                        } else {
                            out = new FileOutputStream(filePath, loadMore);
                        }
                    }

                }
            }

            byte[] buffer = new byte[1024];
            int bufferSizeRead = buffer.length;
            int readSize;
            int checkLenght = 0;
            // e.g. a 204800-byte body gives hundredth 2048; after 3072 bytes the check passes,
            // kdivHundredth becomes 1, "1" is sent and the next report needs more than 4096 bytes.
            final int hundredth = contentLength / 100;
            int kdivHundredth = 1;

            try {
                while ((readSize = in.read(buffer)) != -1) {

                    if (cancelled) {
                        out.close();
                        in.close();
                        httpClient.close();
                        return false;
                    }

                    out.write(buffer, 0, readSize);

                    if (reportProgress) {
                        checkLenght += readSize;
                        if (checkLenght > kdivHundredth * hundredth
                                && contentLength >= bufferSizeRead) {
                            kdivHundredth = checkLenght / hundredth;
                            listener.toUI(40,
                                    new String[] { Integer.toString(kdivHundredth++) });
                        }
                    }
                }
            } catch (IOException e) {
                // Streams are closed before rethrowing so run's handler only has to close the
                // client.
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
                throw e;
            }

            // get result data
            if (filePath == null) {
                // Only the in-memory case replaces buffer; with a file path it is still the
                // 1024-byte read buffer holding the last chunk, and that is what the HTML check
                // and handleResponse see.
                buffer = ((ByteArrayOutputStream) out).toByteArray();
            }

            out.close();
            in.close();
            httpClient.close();

            // check if html page
            boolean isHtml = false;
            if (checkHtmlResponse) {
                int readBytes = 0;
                if (buffer != null) {
                    readBytes = buffer.length;
                }
                if (readBytes > 150) {
                    // Only the first half of bodies over 150 bytes is scanned, which also keeps
                    // buffer[i + 3] in range.
                    readBytes >>= 1;
                    for (int i = 0; i < readBytes; i++) {
                        if (cancelled) {
                            httpClient.close();
                            return false;
                        }
                        // Looks for '<' followed by "htm" or "HTM" in ASCII, the start of an HTML
                        // tag, which marks the response as a page rather than data.
                        if (buffer[i] == 0x3C
                                && ((buffer[i + 1] == 0x68
                                        && buffer[i + 2] == 0x74
                                        && buffer[i + 3] == 0x6d) ||
                                        (buffer[i + 1] == 0x48
                                                && buffer[i + 2] == 0x54
                                                && buffer[i + 3] == 0x4D))) {
                            isHtml = true;
                        }
                        if (isHtml) {
                            break;
                        }
                    }
                }
            }

            // An HTML body counts as a failure and is not passed to handleResponse.
            if (isHtml) {
                httpClient.close();
                return true;
            }

            handleResponse(buffer);
        } else if (status == HttpStatus.SC_NOT_MODIFIED && listener != null) {
            listener.toUI(38, null);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Parse errors leave lastModified unchanged.
     */
    private void parseLastModified(final HttpResponse response) {
        try {
            Header header = response.getFirstHeader("Last-Modified");
            if (header != null) {
                String value = header.getValue();
                if (value != null) {
                    DateFormat df = new SimpleDateFormat(
                            "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    lastModified = df.parse(value).getTime();
                }
            }
        } catch (ParseException e) {
        }
    }

    private boolean sendUdp() {
        byte[] request = getUdpPayload();
        // No payload means nothing is sent and no failure is reported.
        if (request == null) {
            return false;
        }

        DatagramSocket csocket = null;
        try {
            DatagramPacket packet = buildUdpPacket(request);
            // A subclass that builds no packet gets a failure notification.
            if (packet == null) {
                return true;
            }

            csocket = new DatagramSocket();

            // receive blocks for at most 5 s; a timeout throws and is reported as failure.
            csocket.setSoTimeout(5000);
            csocket.send(packet); // this line might throw the exception
            byte[] buf = new byte[4196];
            DatagramPacket responsePacket = new DatagramPacket(buf, buf.length);
            csocket.receive(responsePacket); // this line might throw the exception
            // create the result from the datagramPacket
            buf = responsePacket.getData(); // the received data
            onUdpResponse(buf);
        } catch (Exception error) {
            return true;
        } catch (OutOfMemoryError oome) {
            return true;
        } finally {
            if (csocket != null) {
                csocket.close();
            }
        }
        return false;
    }

    public final void setCancelled(final boolean cancel) {
        cancelled = cancel;
    }

    public void closeClient() {
        if (httpClient != null) {
            httpClient.close();
        }
    }

    /**
     * Only the first non-null context is kept; later calls are ignored.
     */
    public static final void setContext(final Context context) {
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    public static final boolean isContextNull() {
        return sContext == null;
    }

    public final Throwable getException() {
        return exception;
    }

    public final int getResultCode() {
        return statusCode;
    }

    /**
     * Parses the body as JSON; a non-negative integer "status" gives {"T", msg}, a missing or
     * non-numeric one gives {"F"}, and a null body sends null. Parse errors propagate and become a
     * null notification in run.
     */
    protected void handleResponse(final byte[] responseBody) throws Exception {
        String[] result = null;
        if (responseBody != null) {
            // json parsing
            JSONObject jObject = new JSONObject(new String(responseBody));
            if (null != jObject) {
                String status = jObject.optString("status");
                int iStatus = -1;
                if (!TextUtils.isEmpty(status)) {
                    try {
                        iStatus = Integer.parseInt(status);
                    } catch (Exception e) {
                    }
                }

                if (iStatus >= 0) {
                    result = new String[] { "T", jObject.optString("msg") };
                } else {
                    result = new String[] { "F" };
                }
            }
        }
        if (listener != null) {
            listener.toUI(requestType, result);
        }
    }

    /**
     * Subclass hooks: the defaults make a plain GET with device info and no extra headers, and
     * disable the UDP path.
     */
    protected byte[] getRequestBody() {
        return null;
    }

    protected boolean shouldAppendDeviceInfo() {
        return true;
    }

    protected String[][] getHeaders() {
        return null;
    }

    protected byte[] getUdpPayload() {
        return null;
    }

    protected DatagramPacket buildUdpPacket(final byte[] payload) {
        return null;
    }

    protected void onUdpResponse(final byte[] payload) {
    }

    private void addAuthCookie(final HttpRequestBase req) {
        // The value is Base64 encoded as UTF-8 into a "bduss" cookie; nothing is added when it is
        // null.
        if (AccountManagerFactory.getManager().getBduss() != null) {
            req.addHeader("Cookie", "bduss="
                    + Base64Encoder.B64Encode(
                            AccountManagerFactory.getManager().getBduss(), "UTF-8"));
        }
    }

}
