// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
