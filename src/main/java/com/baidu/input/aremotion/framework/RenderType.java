package com.baidu.input.aremotion.framework;

/**
 * How the camera frames are rendered: plain effects, or a Live2D model.
 */
public enum RenderType {
    RENDER_TYPE_NORMAL,
    RENDER_TYPE_LIVE2D
}
