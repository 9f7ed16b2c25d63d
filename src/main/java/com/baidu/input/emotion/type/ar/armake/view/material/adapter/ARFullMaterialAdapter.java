/*
 * Supplies the full-size material grid: it keeps all behavior of the AR material adapter and
 * changes only the item layout that is inflated.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;

public class ARFullMaterialAdapter extends ARMaterialViewAdapter {
    public ARFullMaterialAdapter(RecyclerView recyclerView, BaseArMaterialContract.Presenter presenter) {
        super(recyclerView, presenter);
    }

    @Override
    public MaterialVH createMaterialVH(ViewGroup parent, int viewType) {
        // Every view type gets the same full-size layout, so the viewType argument has no effect
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.aremotion_full_material_item_normal, parent, false);
        return new MaterialVH(view);
    }
}
