package com.baidu.input.network;

import android.content.Context;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client of the link handlers. A plain http request goes through the network's proxy
 * when the system names one (as on WAP access points); https connects directly.
 */
public final class ProxyHttpClient extends DefaultHttpClient {

    private ProxyHttpClient(HttpParams params) {
        super(params);
    }

    @SuppressWarnings("deprecation")
    public static ProxyHttpClient create(Context context, String userAgent, boolean https) {
        HttpParams params = new BasicHttpParams();
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        String proxyHost = Proxy.getHost(context);
        int proxyPort = Proxy.getPort(context);
        if (!https && proxyHost != null && proxyPort > 0) {
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, proxyPort));
        }
        return new ProxyHttpClient(params);
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
