/*
 * Platform services the renderer calls: binding a texture to a model, logging, reading a file's
 * bytes and loading a model.
 */
package com.baidu;

import jp.live2d.ALive2DModel;
import jp.live2d.error.Live2DException;

public interface PlatformBridge {

    void setTexture(ALive2DModel model, int index, String partsId);

    void log(String message);

    byte[] readBytes(String path);

    ALive2DModel loadModel(String path) throws Live2DException;
}
