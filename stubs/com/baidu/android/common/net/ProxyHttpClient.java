// Stand-in for the common SDK's proxy-aware HTTP client: a plain Apache HttpClient that connects
// directly (no carrier proxy is looked up) and sends the given user agent.
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class ProxyHttpClient extends DefaultHttpClient {

    public static ProxyHttpClient create(Context context, String userAgent, boolean https) {
        ProxyHttpClient client = new ProxyHttpClient();
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        }
        return client;
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
