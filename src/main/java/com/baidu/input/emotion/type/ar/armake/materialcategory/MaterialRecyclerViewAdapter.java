/*
 * Binds a list of AR materials to grid cells. Each cell shows a thumbnail loaded from a file path,
 * a background marking selection, and a Live2D badge, plus either a progress bar while downloading
 * or a download flag when the material is not expanded. Taps go to an optional listener with the
 * holder's current layout position. One ImageOption.Builder is reused for every bind, and only its
 * cache key is reset per material from that material's update time.
 */
package com.baidu.input.emotion.type.ar.armake.materialcategory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialType;

import java.util.List;

public class MaterialRecyclerViewAdapter extends RecyclerView.Adapter<MaterialRecyclerViewAdapter.ViewHolder> {
  private Context mContext;
  private LayoutInflater inflater;
  private OnClickItemListener itemClickListener;
  private List<ARMaterial> materials;
  /**
   * Placeholder, error image and FIT_XY are set once here; each bind then changes only the cache
   * key before building.
   */
  private ImageOption.Builder optionBuilder;

  public MaterialRecyclerViewAdapter(Context context, List<ARMaterial> materials) {
    this.mContext = context;
    this.materials = materials;
    this.inflater = LayoutInflater.from(context);
    optionBuilder = new ImageOption.Builder()
        .placeholder(R.drawable.loading_bg_big)
        .error(R.drawable.loading_bg_big)
        .scaleType(ImageView.ScaleType.FIT_XY);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View acticleView = inflater.inflate(R.layout.aremotion_material_item, parent, false);
    return new ViewHolder(acticleView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    ARMaterial material = materials.get(position);
    // Clears the thumbnail a recycled cell was last showing before the new load starts.
    holder.thumbView.setImageResource(R.drawable.icon);
    // Downloading takes precedence: while the progress bar shows, the download flag is hidden.
    // Otherwise the flag shows only for materials that are not expanded, so CustomPhotoMaterial,
    // which reports expanded, never shows it.
    if (material.isDownloading()) {
      holder.progressBar.setVisibility(View.VISIBLE);
      holder.downloadFlag.setVisibility(View.GONE);
    } else {
      holder.progressBar.setVisibility(View.GONE);
      if (material.isExpanded()) {
        holder.downloadFlag.setVisibility(View.GONE);
      } else {
        holder.downloadFlag.setVisibility(View.VISIBLE);
      }
    }
    //Live2d
    if (material.getType() == ARMaterialType.LIVE2D) {
      holder.live2dFlag.setVisibility(View.VISIBLE);
    } else {
      holder.live2dFlag.setVisibility(View.GONE);
    }
    //Selected
    if (material.isSelected()) {
      holder.backgroundView.setImageResource(R.drawable.aremotion_material_item_bg_selected);
    } else {
      holder.backgroundView.setImageResource(R.drawable.aremotion_material_item_bg);
    }

    // The cache key is the update time as text; for example, an update time of 1000 gives "1000",
    // so the same thumbnail path with a new update time gets a different key.
    ImageOption option = optionBuilder
        .cacheKey(String.valueOf(material.getUpdateTime()))
        .build();
    // The thumbnail path from ARMaterialManager is wrapped with the FILE scheme, so it loads as a
    // local file.
    ImageLoader.with(mContext).load(Scheme.FILE.wrap(ARMaterialManager.getThumbnailUrl(material)))
        .apply(option).into(holder.thumbView);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener != null) {
          // Uses the layout position at click time rather than the bound position, which may be
          // out of date after the list changes; with a null listener, taps do nothing.
          itemClickListener.onItemClick(v, holder.getLayoutPosition());
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    // One cell per material, with no extra trailing entry, unlike the category adapter.
    return materials.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbView;
    private ImageView downloadFlag;
    private ImageView live2dFlag;
    private ImageView backgroundView;
    private ProgressBar progressBar;

    private ViewHolder(View itemView) {
      super(itemView);
      thumbView = (ImageView) itemView.findViewById(R.id.iv_material_thumb);
      downloadFlag = (ImageView) itemView.findViewById(R.id.iv_download_flag);
      live2dFlag = (ImageView) itemView.findViewById(R.id.iv_live2d_flag);
      backgroundView = (ImageView) itemView.findViewById(R.id.iv_bg);
      progressBar = (ProgressBar) itemView.findViewById(R.id.pb_downloading);
    }
  }

  public void setItemClickListener(OnClickItemListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface OnClickItemListener {
    void onItemClick(View v, int position);
  }
}
