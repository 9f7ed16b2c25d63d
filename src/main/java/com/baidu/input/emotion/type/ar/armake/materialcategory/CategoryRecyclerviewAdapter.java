/*
 * Renders the material category tabs, plus one extra trailing entry that opens the material
 * manager screen. Each category row shows its name, in white with a bar when its position equals
 * selectedPosition. Tapping a row moves the selection, rebinds the old and new rows, and reports
 * the position and category to the listener. setSelectedPosition moves the highlight in the same
 * way but does not call the listener.
 */
package com.baidu.input.emotion.type.ar.armake.materialcategory;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.view.AREmojiManagerActivity;

import java.util.List;

public class CategoryRecyclerviewAdapter extends RecyclerView.Adapter<CategoryRecyclerviewAdapter.ViewHolder> {
  private Context context;
  private LayoutInflater inflater;
  private List<ARMaterialCategroyList.ARMaterialCategroy> categories;
  /**
   * Index into categories of the highlighted tab; the trailing manager entry always hides its bar,
   * so it never appears selected.
   */
  private int selectedPosition;
  private OnClickItemListener itemClickListener;

  public CategoryRecyclerviewAdapter(Context context, List<ARMaterialCategroyList.ARMaterialCategroy> categories,
      OnClickItemListener itemClickListener, int selectedPosition) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.categories = categories;
    this.itemClickListener = itemClickListener;
    this.selectedPosition = selectedPosition;
  }

  /**
   * Moves the selected style to position, as a tap on it would, without telling the listener.
   */
  public void setSelectedPosition(int position) {
    int old = selectedPosition;
    selectedPosition = position;
    // Both rows are rebound: the old one drops its highlight and the new one shows it. If the two
    // positions are equal, that row is simply rebound twice.
    notifyItemChanged(old);
    notifyItemChanged(selectedPosition);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View acticleView = inflater.inflate(R.layout.aremotion_material_category_item, parent, false);
    return new ViewHolder(acticleView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder viewHolder, int position) {
    // Positions 0 to categories.size()-1 are categories; position categories.size() is the manager
    // entry that getItemCount adds.
    if (position < categories.size()) {
      final ARMaterialCategroyList.ARMaterialCategroy category = categories.get(position);
      // When no listener was given, no click handler is attached to category rows here.
      if (itemClickListener != null) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int old = selectedPosition;
            // Reads the holder's layout position at click time instead of the bound position,
            // because items may have moved since binding.
            selectedPosition = viewHolder.getLayoutPosition();
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
            itemClickListener.onItemClick(selectedPosition, categories.get(selectedPosition));
          }
        });
      }

      // Visibility is set on every bind because a recycled holder may last have shown the manager
      // entry, whose title is hidden and whose icon is shown.
      viewHolder.titleText.setVisibility(View.VISIBLE);
      viewHolder.addIcon.setVisibility(View.GONE);

      viewHolder.titleText.setText(category.getName());
      if (position == selectedPosition) {
        viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        viewHolder.selectedBar.setVisibility(View.VISIBLE);
      } else {
        viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.aremotion_material_category_trans_white));
        viewHolder.selectedBar.setVisibility(View.GONE);
      }
    } else {//最后一项，点击进入素材管理页
      viewHolder.titleText.setVisibility(View.GONE);
      viewHolder.addIcon.setVisibility(View.VISIBLE);
      viewHolder.selectedBar.setVisibility(View.GONE);

      // Opens the manager activity from the adapter's context; the selection stays unchanged and
      // the listener is not told.
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, AREmojiManagerActivity.class);
          context.startActivity(intent);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // One more than the number of categories, for the trailing manager entry; with an empty list,
    // only that entry appears.
    return categories.size() + 1;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private ImageView addIcon;
    private ImageView selectedBar;

    private ViewHolder(View itemView) {
      super(itemView);
      titleText = (TextView) itemView.findViewById(R.id.tv_text);
      addIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
      selectedBar = (ImageView) itemView.findViewById(R.id.iv_bar);
    }
  }

  public interface OnClickItemListener {
    void onItemClick(int position, ARMaterialCategroyList.ARMaterialCategroy category);
  }
}
