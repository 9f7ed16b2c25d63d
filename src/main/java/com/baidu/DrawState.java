/*
 * Per-drawable render state pairing an IDrawData with index, opacity, clip id, depth, weight and
 * an enabled flag.
 */
package com.baidu;

import jp.live2d.draw.IDrawData;

public class DrawState {
    public int index;
    public float opacity;
    public int clipId;
    public boolean[] hiddenFlags = new boolean[1];
    public IDrawData drawData;
    public boolean enabled = true;

    public float depth;
    public float weight = 1.f;

    protected DrawState(IDrawData drawData) {
        this.drawData = drawData;
    }

    public boolean isHidden() {
        return hiddenFlags[0];
    }

    public IDrawData getDrawData() {
        return drawData;
    }

    public boolean isDrawable() {
        // Both conditions must hold, and the hidden flag is read from the first slot of
        // hiddenFlags.
        return enabled && !hiddenFlags[0];
    }
}
