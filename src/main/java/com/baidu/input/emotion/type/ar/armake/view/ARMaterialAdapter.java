/*
 * Material variant of the manager grid adapter: each item string is used directly as the image
 * path. Images load with center-crop scaling, memory and disk caching, and one loading drawable
 * serving as both placeholder and error image.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.emotion.R;

import java.util.List;

public class ARMaterialAdapter extends AbsARManagerAdapter {
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  public ARMaterialAdapter(Context context, List items) {
    super(context, items);
  }

  @Override
  public MyViewHolder newViewHolder(ViewGroup parent, int viewType) {
    return new MyViewHolder(
        LayoutInflater.from(context).inflate(R.layout.ai_ar_material_item, parent, false));
  }

  @Override
  protected String getImagePath(int position, List items) {
    // The stored string is the path itself, so position must be below items.size().
    return (String) items.get(position);
  }

  @Override
  protected ImageOption createImageOption() {
    // A new option set is built for each bound cell, because bindItem calls this on every bind.
    ImageOption option = new ImageOption.Builder().
        placeholder(R.drawable.loading_bg_big).cacheInMemory().cacheOnDisk().
        scaleType(ImageView.ScaleType.CENTER_CROP).placeholderScaleType(ImageView.ScaleType.CENTER_CROP).
        errorScaleType(ImageView.ScaleType.CENTER_CROP).
        error(R.drawable.loading_bg_big).build();

    return option;
  }

}
