package com.baidu.mint.render.view;

import android.content.Context;
import android.net.Uri;

import com.baidu.mint.util.video.EasyVideoPlayer;

public class MintVideoView extends EasyVideoPlayer {

    public MintVideoView(Context context) {
        super(context);
    }

    public void setSrc(String src) {
        setSource(Uri.parse(src));
    }
}
