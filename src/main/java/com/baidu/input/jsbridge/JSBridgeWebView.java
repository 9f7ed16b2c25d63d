package com.baidu.input.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.baidu.browser.sailor.BdSailorWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view whose page script and the app call each other by name. The page sends through the
 * "JSBridge" object: send(handlerName, data, callbackId) runs the registered handler (or the
 * default one) and answers with the callback id; response(callbackId, data) answers a call that
 * callHandler made. The app's calls reach the page's WebViewJavascriptBridge as one JSON message.
 */
public class JSBridgeWebView extends BdSailorWebView {
    private static final String BRIDGE_NAME = "JSBridge";

    private final Map<String, JSBridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private JSBridgeHandler defaultHandler = new DefaultHandler();
    private String contextUrl;
    private long callbackCount;

    public JSBridgeWebView(Context context) {
        super(context);
        init();
    }

    public JSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getCurrentWebView().getSettings().setJavaScriptEnabled(true);
        getCurrentWebView().addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void enableJavaScript() {
        getCurrentWebView().getSettings().setJavaScriptEnabled(true);
    }

    public void disableJavaScript() {
        getCurrentWebView().getSettings().setJavaScriptEnabled(false);
    }

    /**
     * Sets the handler of calls that name no registered handler, for the page of the given
     * context URL.
     */
    public void initContext(String contextUrl, JSBridgeHandler handler) {
        this.contextUrl = contextUrl;
        if (handler != null) {
            defaultHandler = handler;
        }
    }

    private boolean isContextPage(String url) {
        if (contextUrl == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri context = Uri.parse(contextUrl);
        // A context URL that names its page in the "url" parameter is set for that page.
        if (context.isHierarchical() && context.getQueryParameter("url") != null) {
            context = Uri.parse(context.getQueryParameter("url"));
        }
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(context.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(context.getHost())
                && page.getPort() == context.getPort();
    }

    public void registerHandler(String handlerName, JSBridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String data, CallBackFunction callback, String handlerName) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "native_cb_" + (++callbackCount);
                synchronized (callbacks) {
                    callbacks.put(callbackId, callback);
                }
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        dispatchToPage(message);
    }

    private void dispatchToPage(final JSONObject message) {
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");";
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    private final class Bridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    JSBridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        if (!isContextPage(getUrl())) {
                            return;
                        }
                        handler = defaultHandler;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String response) {
                            if (callbackId == null) {
                                return;
                            }
                            JSONObject message = new JSONObject();
                            try {
                                message.put("responseId", callbackId);
                                message.put("responseData", response);
                            } catch (JSONException e) {
                                return;
                            }
                            dispatchToPage(message);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void response(String callbackId, final String data) {
            final CallBackFunction callback;
            synchronized (callbacks) {
                callback = callbacks.remove(callbackId);
            }
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallBack(data);
                    }
                });
            }
        }
    }
}
