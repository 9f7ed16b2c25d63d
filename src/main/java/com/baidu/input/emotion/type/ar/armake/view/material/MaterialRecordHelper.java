/*
 * Records the chosen material for each live type, where types 1 and 2 form the preview and type 3
 * is the live material. Preview and id lists are built fresh from the map on each call, and the
 * primary material prefers type 2 over type 1.
 */
package com.baidu.input.emotion.type.ar.armake.view.material;

import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MaterialRecordHelper {
    /**
     * Keyed by live type, so each type holds at most one material; re-adding a type replaces its
     * value but keeps its place in insertion order.
     */
    private final Map<Integer, ARMaterial> map = new LinkedHashMap<>();
    private ARMaterialCategroyList.ARMaterialCategroy currentCategory;

    public void addMaterial(ARMaterial material) {
        if (material != null) {
            // Null is ignored, so passing null never clears a type's entry.
            map.put(material.getLiveType(), material);
        }
    }

    public void setCurrentCategory(ARMaterialCategroyList.ARMaterialCategroy currentCategory) {
        this.currentCategory = currentCategory;
    }

    public ARMaterialCategroyList.ARMaterialCategroy getCurrentCategory() {
        return currentCategory;
    }

    public void clear(){
        map.clear();
    }

    /**
     * Removes every entry whose material has this id, through the iterator so removal during the
     * loop does not throw.
     */
    public void remove(int id){
        Iterator<Map.Entry<Integer, ARMaterial>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, ARMaterial> next = iterator.next();
            if(next.getValue().getId() == id){
                iterator.remove();
            }
        }
    }

    /**
     * Returns a new list each call, holding types 1 and 2 in map order and no other type.
     */
    public ArrayList<ARMaterial> getPreviewMaterials() {
        return new ArrayList<ARMaterial>() {
            {
                for (Map.Entry<Integer, ARMaterial> entry : map.entrySet()) {
                    if (entry.getKey() == 1
                            || entry.getKey() == 2) {
                        add(entry.getValue());
                    }
                }
            }
        };
    }

    public ArrayList<Integer> getPreviewMaterialIds(){
        return new ArrayList<Integer>(){
            {
                for (ARMaterial material : getPreviewMaterials()) {
                     add(material.getId());
                }
            }
        };
    }

    /**
     * 全部素材
     * @return
     */
    public ArrayList<Integer> getAllMaterialIds(){
        return new ArrayList<Integer>(){
            {
                for (Map.Entry<Integer, ARMaterial> entry : map.entrySet()) {
                    add(entry.getValue().getId());
                }
            }
        };
    }

    public ARMaterial getPrimaryMaterial() {
        // Type 2 takes priority; type 1 is used only when no type 2 material is recorded.
        ARMaterial result = map.get(2);
        if (result == null) {
            result = map.get(1);
        }
        return result;
    }

    public int getPrimaryMaterialId() {
        ARMaterial material = getPrimaryMaterial();
        // Returns 0 when neither type 1 nor type 2 is recorded.
        return material == null ? 0 : material.getId();
    }

    public boolean isLivePhotoEmpty() {
        // An empty map returns false; otherwise true when there is no type 3 material or its id is
        // -101.
        if (map.size() == 0) {
            return false;
        }
        ARMaterial material = map.get(3);
        return material == null || material.getId() == -101;
    }

    public ARMaterial getFirstMaterial() {
       return map.get(1);
    }

    public boolean hasFirstMaterial() {
       return map.containsKey(1);
    }

    public ARMaterial getLiveMaterial() {
        return map.get(3);
    }
}
