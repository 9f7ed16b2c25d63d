/*
 * Card sharing actions: share an image through a callback, share a video by file path, and close
 * the share view.
 */
package com.baidu.input.ime.searchservice.card;

import com.baidu.Arguments;
import com.baidu.Callback2;

/**
 * 卡片的分享接口
 */

public interface ICardSharer {
    void shareInImage(Callback2<Arguments> callback);

    void shareVideo(String videoPath);

    void closeShareView();
}
