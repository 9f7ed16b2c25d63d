// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.List;

// The account pages need a signed-in session, so none is loaded: the page ends at once.
public class SapiWebView extends WebView {

    private OnFinishCallback onFinishCallback;
    private OnNewBackCallback onNewBackCallback;

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface WebViewTitleCallback {
        void onTitleChange(String title);
    }

    public interface LeftBtnVisibleCallback {
        void onLeftBtnVisible(int visible);
    }

    public interface OnNewBackCallback {
        boolean onBack();
    }

    public interface PickPhotoCallback {
        void onPickImage(int fromCamera, PickPhotoResult result);
    }

    public interface CoverWebBdussCallback {
        void onCoverBduss(String webBduss, CoverWebBdussResult result);
    }

    public static class PickPhotoResult {
        public void setImageData(String data) {
        }
    }

    public static class CoverWebBdussResult {
        public void setWebBduss(String bduss) {
        }
    }

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setWebViewTitleCallback(WebViewTitleCallback callback) {
    }

    public void setLeftBtnVisibleCallback(LeftBtnVisibleCallback callback) {
    }

    public void setOnNewBackCallback(OnNewBackCallback callback) {
        onNewBackCallback = callback;
    }

    public void setPickPhotoCallback(PickPhotoCallback callback) {
    }

    public void setCoverWebBdussCallback(CoverWebBdussCallback callback) {
    }

    public void setNoNetworkView(View view) {
    }

    public void setTimeoutView(View view) {
    }

    public void setProgressBar(ProgressBar progressBar) {
    }

    public void loadAccountCenter(List<?> cookies, String stoken) {
        if (onFinishCallback != null) {
            onFinishCallback.onFinish();
        }
    }

    public void back() {
        if (onNewBackCallback == null || !onNewBackCallback.onBack()) {
            if (onFinishCallback != null) {
                onFinishCallback.onFinish();
            }
        }
    }
}
