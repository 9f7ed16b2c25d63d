/*
 * Copies the given materials into its own ArrayList, a serializable type, when built; getList
 * returns that copy, not the caller's list.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class ARMaterialList implements Serializable {

    private final ArrayList<ARMaterial> list;
    private static final long serialVersionUID = 7134735850713630732L;

    public ARMaterialList(List<ARMaterial> list) {
        this.list = new ArrayList<>(list);
    }

    public List<ARMaterial> getList() {
        return list;
    }
}
