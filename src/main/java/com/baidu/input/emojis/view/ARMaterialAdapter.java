/*
 * Adapter for the AR material management grid. It uses the same placeholder, error image and disk
 * caching as the emoji adapter, but center-crops the placeholder, the loaded image and the error
 * image alike. Its rows are inflated from ar_material_item.
 */
package com.baidu.input.emojis.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageOption;

/**
 * ar素材管理的adapter
 */
public class ARMaterialAdapter extends AbsARManagerAdapter<ImageView> {
    @Override
    protected ImageOption getImageOption() {
        return new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .cacheOnDisk()
                .placeholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .errorScaleType(ImageView.ScaleType.CENTER_CROP)
                .error(R.drawable.loading_bg_big)
                .build();
    }

    @Override
    public MyViewHolder<ImageView> createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context instead of the context field, so it does not depend
        // on the base class having set that field.
        return new MyViewHolder<>(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.ar_material_item, parent, false));
    }
}
