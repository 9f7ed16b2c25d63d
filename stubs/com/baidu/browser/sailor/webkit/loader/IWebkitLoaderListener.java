// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.webkit.loader;

public interface IWebkitLoaderListener {

    void onLoadSysSDKSuccess();

    void onLoadSysSDKFailed();

    void onLoadZeusSDKSuccess();

    void onLoadZeusSDKFailed();

    void onInstallZeusSDKSuccess(byte type);

    void onInstallZeusSDKFailed(byte type, String reason);
}
