/*
 * Lists live-photo materials, with behavior keyed by the livePhotoType given at construction.
 * setData first replaces the list through the base adapter. For type 3 it then prepends a back
 * tile and a preselected face-driven item. For type 2 it clears both selection fields, so no row
 * starts highlighted. The same type also decides which layout every row uses.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.adapter;

import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.FaceDrivenMaterial;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;

import java.util.List;

public class LivePhotoMaterialAdapter extends MaterialAdapter {
    /**
     * Fixed at construction; 2 and 3 are the values branched on here and in the full-size
     * subclass.
     */
    protected final int livePhotoType;

    public LivePhotoMaterialAdapter(RecyclerView recyclerView, BaseArMaterialContract.Presenter presenter, int livePhotoType) {
        super(recyclerView, presenter);
        this.livePhotoType = livePhotoType;

    }

    @Override
    protected String getImageUrl(ARMaterial material) {
        // Face-driven materials carry their own icon path, which is used instead of the manager
        // thumbnail URL.
        if (material instanceof FaceDrivenMaterial) {
            FaceDrivenMaterial faceDriven = (FaceDrivenMaterial) material;
            return faceDriven.getIconPath();
        }
        return super.getImageUrl(material);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one layout, including marker rows such as the back tile: view type 3
        // for live-photo type 2, and view type 2 otherwise.
        if (livePhotoType == 2) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        // The extra items must be added after the base call, because the base call clears the list
        // and would drop them.
        addLivePhotoItems();
        clearLivePhotoSelection();
    }

    public void addLivePhotoItems() {
        if (livePhotoType == 3) {
            items.add(0, new BackObject(R.drawable.ar_back_livephoto));
            selected = new FaceDrivenMaterial();
            items.add(1, selected);
        }
    }

    private void clearLivePhotoSelection() {
        if (livePhotoType == 2) {
            selected = previousSelected = null;
        }
    }

}
