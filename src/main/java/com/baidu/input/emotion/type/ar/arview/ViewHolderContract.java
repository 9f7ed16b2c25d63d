/*
 * Shared calls for the AR image and video row holders, letting a caller handle both row types
 * through one interface.
 */
package com.baidu.input.emotion.type.ar.arview;

import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;

public interface ViewHolderContract {

    //视频播放区
    VideoPlayer getVideoPlayer();

    //给viewholder绑定数据
    void setBaseBean(ArBaseBean bean, int position);

    //图片加载成功
    void onResourceReady();

    void onFocus(int position);

    void onUnFocus(int currentPos);
}
