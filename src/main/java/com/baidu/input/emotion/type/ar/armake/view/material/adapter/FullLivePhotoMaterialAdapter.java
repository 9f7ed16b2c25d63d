/*
 * Full-size variant of the live-photo adapter. The two live-photo view types get full-size
 * layouts, and for live-photo type 3 the leading back tile uses the full-size drawable. The base
 * setData still calls addLivePhotoItems, so this override replaces the half-size back tile and
 * face-driven entry rather than adding to them.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.FaceDrivenMaterial;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;

public class FullLivePhotoMaterialAdapter extends LivePhotoMaterialAdapter {

    public FullLivePhotoMaterialAdapter(RecyclerView recyclerView, BaseArMaterialContract.Presenter presenter,
                                        int livePhotoType) {
        super(recyclerView, presenter, livePhotoType);
    }

    @Override
    public MaterialVH createMaterialVH(ViewGroup parent, int viewType) {
        // Types 2 and 3 come from LivePhotoMaterialAdapter.getItemViewType; any other type falls
        // through to the base layouts.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.aremotion_material_item_full_livephoto_face, parent, false);
            return new MaterialVH(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.aremotion_material_item_full_livephoto_emotion, parent, false);
            return new MaterialVH(view);
        } else {
            return super.createMaterialVH(parent, viewType);
        }
    }

    @Override
    public void addLivePhotoItems() {
        if (livePhotoType == 3) {
            // Position 0 becomes the back tile and position 1 a new face-driven entry. That entry
            // is also made the selection, so it is drawn highlighted when bound.
            items.add(0, new BackObject(R.drawable.ar_back_livephoto_full));
            selected = new FaceDrivenMaterial();
            items.add(1, selected);

        }
    }

}
