/*
 * Holds one HTTP request's URL, method, body, raw content, headers, cookies and read timeout, plus
 * its connection once one is set. NetRequestController.start attaches the net and the controller.
 * stop closes the connection and marks the request stopped, and recycle resets it and parks it in
 * a shared pool of at most ten.
 */
package com.baidu;

import android.os.AsyncTask;
import android.os.Looper;

import com.baidu.browser.net.BdNet;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLContext;

public class NetRequest {

    private static final String LOG_TAG = NetRequest.class.getSimpleName();

    private static final Map<String, String> EMPTY_MAP = Collections.emptyMap();

    /**
     * Shared by all instances; in this class only recycle adds to it, and only while it holds
     * fewer than ten.
     */
    private static Vector<NetRequest> pool = new Vector<NetRequest>();

    private String mUrl;

    private String body;

    private String contentType;

    private byte[] content;

    private BdNet.HttpMethod method = BdNet.HttpMethod.METHOD_GET;

    /**
     * Both maps start as the one immutable shared empty map; addCookies swaps in a writable
     * HashMap, found by identity check, before its first put.
     */
    private Map<String, String> mHeaders = EMPTY_MAP;

    private Map<String, String> mCookies = EMPTY_MAP;

    private int mReadTimeOut = 25000;

    private int retryCount = 0;

    private boolean redirect;

    private boolean useCache = true;

    private volatile boolean stopped;

    private BdNet net;

    private NetRequestController controller;

    private HttpURLConnection mConnection;

    private boolean enabled = true;

    private SSLContext sslContext;

    public NetRequest() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * When the pool is already full the request is neither reset nor stored.
     */
    public synchronized void recycle() {
        if (pool.size() < 10) {
            reset();
            pool.add(this);
        }
    }

    private void reset() {
        // stop runs first so an open connection is closed before its reference is cleared; stopped
        // is then set back to false so a reused request does not look stopped.
        stop();
        mUrl = null;
        body = null;
        contentType = null;
        content = null;
        method = BdNet.HttpMethod.METHOD_GET;
        mHeaders = EMPTY_MAP;
        mCookies = EMPTY_MAP;
        mReadTimeOut = 25000;
        retryCount = 0;
        redirect = false;
        useCache = true;
        stopped = false;
        net = null;
        controller = null;
        mConnection = null;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getBody() {
        return body;
    }

    void setBody(String body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        // Returns a copy, so callers cannot change the stored bytes; content must have been set,
        // since a null array fails here.
        return content.clone();
    }

    void setContent(byte[] content) {
        this.content = content;
    }

    public BdNet.HttpMethod getMethod() {
        return method;
    }

    public void setMethod(BdNet.HttpMethod method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return this.mHeaders;
    }

    public Map<String, String> getCookies() {
        return this.mCookies;
    }

    /**
     * Splits on ';' and then '=', so "a=1; b=2" stores keys "a" and " b" (leading space kept) with
     * values "1" and "2". A part with no '=' is skipped, and "k=v=w" stores only "v". Any
     * exception, such as one from a null argument, is swallowed.
     */
    public void addCookies(String cookie) {
        try {
            if (mCookies == EMPTY_MAP) {
                mCookies = new HashMap<String, String>();
            }
            String[] cookies = cookie.split(";");
            for (String str : cookies) {
                String[] kv = str.split("=");
                if (kv.length >= 2)
                    mCookies.put(kv[0], kv[1]);
            }
        } catch (Exception ex) {
        }
    }

    public int getReadTimeOut() {
        return this.mReadTimeOut;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isRedirect() {
        return redirect;
    }

    void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isStop() {
        return this.stopped;
    }

    public void stop() {
        // disconnecting on the main thread is moved to a background task
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Android forbids network work on the main thread, so there the possibly blocking
            // disconnect goes to an AsyncTask; on other threads, including ones without a Looper,
            // it runs inline.
            if (mConnection != null) {
                new DisconnectTask().execute(mConnection);
            }
        } else {
            disconnect();
        }
        // Set in both branches, and the reference dropped, so a second stop finds no connection to
        // close.
        stopped = true;
        mConnection = null;
    }

    private void disconnect() {
        try {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        } catch (Exception ex) {
        }
    }

    public synchronized void setNet(BdNet net) {
        this.net = net;
    }

    public NetRequestController getController() {
        return controller;
    }

    public void setController(NetRequestController controller) {
        this.controller = controller;
    }

    void setConnection(HttpURLConnection conn) {
        this.mConnection = conn;
    }


    /**
     * Disconnects only the first connection passed, ignoring a null and swallowing any failure.
     */
    static class DisconnectTask extends AsyncTask<HttpURLConnection, Void, Void> {

        private DisconnectTask() {
        }

        @Override
        protected Void doInBackground(HttpURLConnection... params) {
            try {
                if (params != null && params.length > 0) {
                    HttpURLConnection conn = params[0];
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
