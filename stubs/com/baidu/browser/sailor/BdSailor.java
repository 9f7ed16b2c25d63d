// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;

import java.util.ArrayList;
import java.util.List;

// The kernel is android.webkit, which is always there: initWebkit reports the system kernel loaded.
public class BdSailor {

    public static BdSailor sInstance;

    private Context appContext;
    private BdSailorClient client = new BdSailorClient();
    private BdSailorWebView curWebView;
    private final List<IWebkitLoaderListener> listeners = new ArrayList<IWebkitLoaderListener>();

    public static synchronized BdSailor getInstance() {
        if (sInstance == null) {
            sInstance = new BdSailor();
        }
        return sInstance;
    }

    public static void setDebug(boolean debug) {
    }

    public void init(Context context, String path) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void initWebkit(String packageName, boolean zeusReady) {
        for (IWebkitLoaderListener listener : new ArrayList<IWebkitLoaderListener>(listeners)) {
            listener.onLoadSysSDKSuccess();
        }
    }

    public void addListener(IWebkitLoaderListener listener) {
        listeners.add(listener);
    }

    public void installZeusFromDownload(String path) {
        for (IWebkitLoaderListener listener : new ArrayList<IWebkitLoaderListener>(listeners)) {
            listener.onLoadZeusSDKFailed();
        }
    }

    public void setWebkitEnable(boolean enable) {
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setSailorClient(BdSailorClient client) {
        this.client = client;
    }

    public BdSailorClient getSailorClient() {
        return client;
    }

    public BdSailorWebView getCurSailorWebView() {
        return curWebView;
    }

    void setCurSailorWebView(BdSailorWebView webView) {
        curWebView = webView;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listeners.clear();
        curWebView = null;
    }

    public void onLowMemory() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
