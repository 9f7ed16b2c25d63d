// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.browser.sailor.webkit.BdWebChromeClient;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.WebViewClient;

// A frame holding one android.webkit view; the clients set here receive its callbacks.
public class BdSailorWebView extends FrameLayout {

    public static final String LOG_TAG = "BdSailorWebView";

    public View mCustomView;
    public WebChromeClient.CustomViewCallback mCustomViewCallback;
    public FrameLayout mFullscreenContainer;
    public int mOriginalOrientation;

    private final BdWebView webView;
    private final BdSailorWebSettings settings;
    private final WebViewExt webViewExt = new WebViewExt();
    private BdSailorWebViewClient client = new BdSailorWebViewClient();
    private BdSailorWebChromeClient chromeClient = new BdSailorWebChromeClient();
    private ISailorDownloadListener downloadListener;

    public class WebViewExt {
        public BdSailorWebViewClientExt getWebViewClientExt() {
            return BdWebView.getWebViewClientExt(webView);
        }
    }

    public BdSailorWebView(Context context) {
        this(context, null);
    }

    public BdSailorWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdSailorWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        webView = new BdWebView(context);
        settings = new BdSailorWebSettings(webView.getSettings());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(BdSailorWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BdSailor.getInstance().setCurSailorWebView(BdSailorWebView.this);
                client.onPageStarted(BdSailorWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(BdSailorWebView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(BdSailorWebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(BdSailorWebView.this, new SslErrorHandler(handler), error);
            }
        });
        webView.setWebChromeClient(new BdWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                chromeClient.onProgressChanged(BdSailorWebView.this, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      android.webkit.JsPromptResult result) {
                return chromeClient.onJsPrompt(BdSailorWebView.this, url, message, defaultValue,
                        new JsPromptResult(result));
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                return chromeClient.onCreateWindow(BdSailorWebView.this, dialog, userGesture, resultMsg);
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> {
            if (downloadListener != null) {
                downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, length);
            }
        });
    }

    public BdWebView getCurrentWebView() {
        return webView;
    }

    public WebViewExt getWebViewExt() {
        return webViewExt;
    }

    public BdSailorWebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(BdSailorWebViewClient client) {
        this.client = client != null ? client : new BdSailorWebViewClient();
    }

    public void setWebChromeClient(BdSailorWebChromeClient client) {
        this.chromeClient = client != null ? client : new BdSailorWebChromeClient();
    }

    public void setWebChromeClientExt(BdSailorWebChromeClientExt clientExt) {
    }

    public void setDownloadListener(ISailorDownloadListener listener) {
        downloadListener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void reload() {
        webView.reload();
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public BdSailorWebBackForwardList copyBackForwardList() {
        return new BdSailorWebBackForwardList(webView.copyBackForwardList());
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        removeView(webView);
        webView.destroy();
    }

    public void setFullscreen(Activity activity, boolean fullscreen) {
    }

    public void updateTopControlsState(boolean enableHiding, boolean enableShowing, boolean animate) {
    }
}
