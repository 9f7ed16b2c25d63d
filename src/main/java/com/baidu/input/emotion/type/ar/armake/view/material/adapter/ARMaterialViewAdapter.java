/*
 * Adapts the shared material grid to the AR presenter. Category taps become a presenter refresh,
 * and custom photos show from their local file path rather than a fetched thumbnail URL. Binding,
 * selection and click handling come unchanged from the base adapter.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.adapter;

import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;

public class ARMaterialViewAdapter extends MaterialAdapter<BaseArMaterialContract.Presenter> {
    public ARMaterialViewAdapter(RecyclerView recyclerView, BaseArMaterialContract.Presenter presenter) {
        super(recyclerView, presenter);
    }

    @Override
    public void onCategoryClick(ARMaterialCategroyList.ARMaterialCategroy category) {
        // The constant 1 is forwarded as is, together with the tapped category.
        presenter.refreshCategory(1, category);
    }

    @Override
    protected String getImageUrl(ARMaterial material) {
        // A custom photo's thumbnail is the photo file itself, so its path goes to the image
        // loader; any other material falls back to the manager-built thumbnail URL.
        if (material instanceof CustomPhotoMaterial) {
            CustomPhotoMaterial customPhotoMaterial = (CustomPhotoMaterial) material;
            return customPhotoMaterial.getPhotoPath();
        }
        return super.getImageUrl(material);
    }
}
