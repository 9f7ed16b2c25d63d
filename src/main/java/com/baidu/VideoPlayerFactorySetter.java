/*
 * ViewAction that sets the captured VideoPlayerFactory on the web view inside the ViewWrapper
 * passed to apply.
 */
package com.baidu;

import com.baidu.webkit.sdk.VideoPlayerFactory;

class VideoPlayerFactorySetter implements VideoInfo.ViewAction {

    final VideoPlayerFactory factory;
    final VideoInfo host;

    VideoPlayerFactorySetter(VideoInfo host, VideoPlayerFactory factory) {
        super();
        this.host = host;
        this.factory = factory;
    }

    @Override
    public void apply(VideoInfo.ViewWrapper holder) {

        holder.webView.setVideoPlayerFactory(factory);
    }
}
