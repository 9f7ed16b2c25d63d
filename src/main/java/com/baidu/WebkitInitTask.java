/*
 * Runnable that initialises BdSailor with the WebViewFactory context, then registers the optional
 * loader listener. It enables webkit unless disabling was requested and starts webkit
 * initialisation with the package name. The time taken by each of the two stages is logged.
 */
package com.baidu;

import android.util.Log;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;
import com.baidu.webkit.sdk.WebViewFactory;

import java.io.File;

public final class WebkitInitTask implements Runnable {

    final IWebkitLoaderListener listener;
    final boolean webkitDisabled;

    public WebkitInitTask(IWebkitLoaderListener listener, boolean webkitDisabled) {
        this.listener = listener;
        this.webkitDisabled = webkitDisabled;
    }

    @Override
    public void run() {
        long tm = System.currentTimeMillis();
        BdSailor.getInstance().init(WebViewFactory.getContext(), "");
        Log.d("T7Perfermance", "BBS sailor init =  : " + (System.currentTimeMillis() - tm));

        tm = System.currentTimeMillis();

        File zeusFile = new File(WebViewFactory.getContext().getApplicationInfo().nativeLibraryDir + File.separator + "libcom.baidu.zeus.so");
        // Only the presence of libcom.baidu.zeus.so in the app's native library directory is
        // checked, and that result is passed on to initWebkit.
        boolean isZeusCompleted = zeusFile.exists();

        if (listener != null) {
            BdSailor.getInstance().addListener(listener);
        }
        BdSailor.getInstance().setWebkitEnable(!webkitDisabled);
        BdSailor.getInstance().initWebkit(WebViewFactory.getContext().getPackageName(), isZeusCompleted);
        Log.d("T7Perfermance", "BBS init initWebkit =  : " + (System.currentTimeMillis() - tm));
    }
}
