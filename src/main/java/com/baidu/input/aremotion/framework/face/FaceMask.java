package com.baidu.input.aremotion.framework.face;

/**
 * The face mask currently set on the tracker.
 */
public class FaceMask {

    public long maskHandle;
    public int width;
    public int height;
}
