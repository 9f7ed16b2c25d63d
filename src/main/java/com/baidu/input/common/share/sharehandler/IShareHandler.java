/*
 * Contract for one share target, with one method per content kind: text, image, video, link, audio
 * and file. Each method takes a context, the share parameters and a listener that may be null, and
 * returns a boolean result to the caller.
 */
package com.baidu.input.common.share.sharehandler;

import android.content.Context;

import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;

/*
 * 分享处理的抽象接口
 */
public interface IShareHandler {

    boolean shareText(Context context, ShareParam shareParam, ShareListener listener);

    boolean shareImage(Context context, ShareParam shareParam, ShareListener listener);

    boolean shareVideo(Context context, ShareParam shareParam, ShareListener listener);

    boolean shareLink(Context context, ShareParam shareParam, ShareListener listener);

    boolean shareAudio(Context context, ShareParam shareParam, ShareListener listener);

    boolean shareFile(Context context, ShareParam shareParam, ShareListener listener);
}
