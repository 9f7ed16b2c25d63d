// Stand-in for the browser kernel SDK's HTTP worker: a thread that runs each request it is given
// through HttpURLConnection, then the next queued one, and waits idle when the queues are empty.
package com.baidu;

import com.baidu.browser.net.BdNet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

class NetWorker extends Thread {

    private BdNet net;
    private boolean cmwap;
    private String proxyUrl;
    private int proxyPort;
    private boolean busy;
    private NetRequest pending;

    NetWorker() {
        setDaemon(true);
    }

    void setNet(BdNet net) {
        this.net = net;
    }

    void setCmwap(boolean cmwap) {
        this.cmwap = cmwap;
    }

    void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    synchronized boolean isBusy() {
        return busy;
    }

    synchronized void activate() {
        busy = true;
        if (getState() == State.NEW) {
            start();
        }
    }

    synchronized void execute(NetRequest request) {
        pending = request;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            NetRequest request;
            synchronized (this) {
                while (pending == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = pending;
                pending = null;
            }
            perform(request);
            NetRequest next = NetTaskScheduler.getInstance().poll();
            synchronized (this) {
                if (next != null) {
                    pending = next;
                } else if (pending == null) {
                    busy = false;
                }
            }
        }
    }

    private void perform(NetRequest request) {
        request.setNet(net);
        for (int attempt = 0; attempt <= request.getRetryCount() && !request.isStop(); attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = open(request);
                request.setConnection(conn);
                if (request.getMethod() == BdNet.HttpMethod.METHOD_POST && request.getBody() != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(request.getBody().getBytes("UTF-8"));
                    out.close();
                }
                conn.getResponseCode();
                InputStream in = conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream();
                byte[] buffer = new byte[8192];
                while (!request.isStop() && in.read(buffer) != -1) {
                    // The response is read to its end; nothing here keeps it.
                }
                in.close();
                return;
            } catch (Exception e) {
                // retried while attempts are left
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private HttpURLConnection open(NetRequest request) throws Exception {
        URL url = new URL(request.getUrl());
        HttpURLConnection conn;
        if (cmwap && proxyUrl != null) {
            conn = (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl, proxyPort)));
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        if (conn instanceof HttpsURLConnection && request.getSslContext() != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(request.getSslContext().getSocketFactory());
        }
        conn.setRequestMethod(request.getMethod() == BdNet.HttpMethod.METHOD_POST ? "POST" : "GET");
        conn.setReadTimeout(request.getReadTimeOut());
        conn.setInstanceFollowRedirects(request.isRedirect());
        conn.setUseCaches(request.isUseCache());
        if (request.getContentType() != null) {
            conn.setRequestProperty("Content-Type", request.getContentType());
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        StringBuilder cookies = new StringBuilder();
        for (Map.Entry<String, String> cookie : request.getCookies().entrySet()) {
            if (cookies.length() > 0) {
                cookies.append("; ");
            }
            cookies.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        if (cookies.length() > 0) {
            conn.setRequestProperty("Cookie", cookies.toString());
        }
        return conn;
    }
}
