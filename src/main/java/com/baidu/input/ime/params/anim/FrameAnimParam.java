/*
 * Param for a frame animation loaded from a path, with type 2, zero duration and a ready flag that
 * starts true; createFromPath picks a GifAnimParam or a MultiPngAnimParam by the path's ending.
 */
package com.baidu.input.ime.params.anim;

import com.baidu.input.ime.params.util.SkinPathUtil;

public class FrameAnimParam implements IAnimParam {
    private boolean ready;
    protected String path;

    public FrameAnimParam(String path) {
        this.ready = true;
        this.path = path;
    }

    public int getType() {
        return 2;
    }

    public int getDuration() {
        return 0;
    }

    public void setVisible(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    public static IAnimParam createFromPath(String path) {
        if (path == null) {
            return null;
        }
        // The path is lower-cased before the suffix test; any other path, including one with no
        // extension, gives a MultiPngAnimParam.
        if (path.toLowerCase().endsWith(SkinPathUtil.exts[22])) {
            return new GifAnimParam(path);
        }
        return new MultiPngAnimParam(path);
    }
}
