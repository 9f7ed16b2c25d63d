package com.baidu.input.ime.params.anim;

/**
 * A frame animation played from a GIF file of the skin.
 */
public class GifAnimParam extends FrameAnimParam {

    public GifAnimParam(String path) {
        super(path);
    }

    public String getPath() {
        return path;
    }
}
