package com.baidu;

import com.baidu.mint.util.video.EasyVideoPlayer;

/**
 * Told when the player fails, with the MediaPlayer error code (or the step that threw) and the
 * exception, if any.
 */
public interface ErrorCallback {

    void onError(EasyVideoPlayer player, int what, Exception e);
}
