package com.baidu.mint.render.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.baidu.mint.util.video.EasyVideoPlayer;

public class MintVideoView extends EasyVideoPlayer {

    public MintVideoView(Context context) {
        super(context);
    }

    public MintVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MintVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSrc(String src) {
        setSource(Uri.parse(src));
    }
}
