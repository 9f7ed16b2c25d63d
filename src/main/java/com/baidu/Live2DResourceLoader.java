/*
 * Supplies the Live2D library with asset bytes, GL textures, logging and models, reading every
 * file through AssetStreams. setGL must be called before setTexture, since textures are created on
 * that GL.
 */
package com.baidu;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.ALive2DModel;
import jp.live2d.error.Live2DException;

public class Live2DResourceLoader implements PlatformBridge {
    private GL10 gl;

    @Override
    public byte[] readBytes(String path) {
        byte[] buf = null;

        try {
            InputStream is = AssetStreams.open(path);
            // The buffer is sized by available() and filled by one read; on IOException null is
            // returned, and loadModel passes that null on.
            buf = new byte[is.available()];

            is.read(buf, 0, buf.length);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf;
    }

    @Override
    public void setTexture(ALive2DModel model, int textureIndex, String path) {
        try {
            InputStream is = AssetStreams.open(path);
            // The model is cast to Live2DModelImpl, so only that type can receive the texture.
            int textureId = TextureLoader.loadTexture(gl, is, true);
            ((Live2DModelImpl) model).setTexture(textureIndex, textureId);

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void log(String text) {
        Log.i("Live2D App", text);
    }

    public void setGL(GL10 gl) {
        this.gl = gl;
    }

    @Override
    public ALive2DModel loadModel(String aPath) throws Live2DException {
        return Live2DModelImpl.loadModel(readBytes(aPath));
    }
}
