/*
 * Maps material type ids to constants; ARMaterial falls back to NORMAL.
 */
package com.baidu.input.emotion.type.ar.armake.material;

public enum ARMaterialType {
    NORMAL(0),
    LIVE2D(1);

    private int mId;

    ARMaterialType(int id) {
        mId = id;
    }

    int getId() {
        return mId;
    }

}
