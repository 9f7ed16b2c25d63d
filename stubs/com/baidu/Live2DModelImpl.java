// Stand-in for the Android model class of the Live2D engine: a model without parts, whose
// textures are only remembered.
package com.baidu;

import android.util.SparseIntArray;

import jp.live2d.ALive2DModel;

public class Live2DModelImpl extends ALive2DModel {
    private final SparseIntArray textures = new SparseIntArray();

    public static Live2DModelImpl loadModel(byte[] data) {
        return new Live2DModelImpl();
    }

    public void setTexture(int textureIndex, int textureId) {
        textures.put(textureIndex, textureId);
    }
}
