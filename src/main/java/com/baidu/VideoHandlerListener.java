package com.baidu;

import android.os.Handler;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface VideoHandlerListener {
    void loadVideo(Handler handler, BdWebView webView, String videoUrl);

    void stopVideo(Handler handler, BdWebView webView, String videoUrl);

    void loadVideoWithTitle(Handler handler, BdWebView webView, String videoUrl, String menuTitle);

    void loadVideoWithSize(Handler handler, BdWebView webView, String videoUrl,
                                         int width, int height, int duration, boolean showControls, boolean useSystemPlayer);

    void stopVideoWithSize(Handler handler, BdWebView webView, String videoUrl,
                                         int width, int height, int duration, boolean showControls, boolean useSystemPlayer);
}
