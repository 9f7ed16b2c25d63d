/*
 * Base grid adapter for the AR manager page. It holds the item strings, an edit flag and one
 * selection flag per item, and binds each cell's image, check mark and overlay from them.
 * Subclasses supply the cell layout, the path for each item and the image options. Taps and long
 * presses toggle the cell's flag here and are passed to an OnItemClickListener, which the page
 * view uses to keep its own copy of the selection in step.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.emotion.R;

import java.util.List;

public abstract class AbsARManagerAdapter<T extends ImageView> extends RecyclerView.Adapter {
  protected Context context;
  private List<String> items;
  /**
   * When false, cells show no check mark or overlay and taps do not change the selection.
   */
  private boolean editable = false;
  /**
   * Selection per position. setItems and setEditable(true) recreate it and setEditable(false) sets
   * it to null, so selectAll and deselectAll need one of the first two to have run since the last
   * exit.
   */
  private boolean[] selectedFlags;
  private OnItemClickListener itemClickListener;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((MyViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  public AbsARManagerAdapter(Context context, List<String> items) {
    this.context = context;
    this.items = items;
    this.selectedFlags = new boolean[items.size()];
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    itemClickListener = listener;
  }

  /**
   * Entering edit mode always starts with nothing selected; notifyDataSetChanged rebinds every
   * cell so the marks appear or vanish.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    if (editable) {
      selectedFlags = new boolean[items.size()];
    } else {
      selectedFlags = null;
    }
    notifyDataSetChanged();
  }

  public void setItems(List<String> items) {
    this.items = items;
    this.selectedFlags = new boolean[items.size()];
    notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so after a removal an item takes the id of whatever was at its new
    // index before.
    return position;
  }

  /**
   * The listeners capture position at bind time. setItems, setEditable, selectAll and deselectAll
   * all call notifyDataSetChanged, which rebinds the cells with current positions.
   */
  public void bindItem(final MyViewHolder holder, final int position) {
    final ImageView image = holder.image;
    final ImageView checkedMark = holder.checkedMark;
    final ImageView overlay = holder.overlay;
    ImageOption option = createImageOption();
    String mImagePath = getImagePath(position, items);
    //set icon
    ImageLoader.with(context)
        .load(mImagePath)
        .options(option)
        .into(image);

    if (!editable) {
      checkedMark.setVisibility(View.GONE);
      checkedMark.setSelected(false);
      overlay.setVisibility(View.GONE);
    } else {
      checkedMark.setVisibility(View.VISIBLE);
      // Requires selectedFlags to cover position; setItems and setEditable(true) both size it to
      // items.
      if (selectedFlags[position]) {
        checkedMark.setSelected(true);
        overlay.setVisibility(View.VISIBLE);
      } else {
        checkedMark.setSelected(false);
        overlay.setVisibility(View.GONE);
      }
    }
    if (itemClickListener != null) {
      // A tap updates this adapter's flag and cell first, then informs the listener.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleSelection(position, overlay, checkedMark);
          itemClickListener.onItemClick(holder.itemView, position);
        }
      });

      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // A long press informs the listener first. A listener that switches on edit mode, and so
          // resets the flags, does it before this cell is toggled and shown as selected.
          itemClickListener.onItemLongClick(holder.itemView, position);
          toggleSelection(position, overlay, checkedMark);
          return true;
        }
      });
    }
  }

  /**
   * Flips the flag and redraws only this cell's mark and overlay, without a full rebind; outside
   * edit mode it just hides the overlay.
   */
  private void toggleSelection(int position, ImageView overlay, ImageView checkedMark) {
    if (editable) {
      if (selectedFlags[position]) {
        selectedFlags[position] = false;
        checkedMark.setSelected(false);
        overlay.setVisibility(View.GONE);
      } else {
        selectedFlags[position] = true;
        checkedMark.setSelected(true);
        overlay.setVisibility(View.VISIBLE);
      }
    } else {
      overlay.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void selectAll() {
    for (int i = 0; i < selectedFlags.length; i++) {
      selectedFlags[i] = true;
    }
    notifyDataSetChanged();
  }

  public void deselectAll() {
    for (int i = 0; i < selectedFlags.length; i++) {
      selectedFlags[i] = false;
    }
    notifyDataSetChanged();
  }

  protected abstract ImageOption createImageOption();

  protected abstract String getImagePath(int position, List<String> items);

  public abstract MyViewHolder<T> newViewHolder(final ViewGroup parent, final int viewType);

  /**
   * image and overlay are cast to E, while checkedMark stays a plain ImageView.
   */
  class MyViewHolder<E extends ImageView> extends RecyclerView.ViewHolder {
    E image;
    E overlay;
    ImageView checkedMark;

    public MyViewHolder(View view) {
      super(view);
      image = (E) view.findViewById(R.id.ar_emoji_image);
      checkedMark = (ImageView) view.findViewById(R.id.ar_emoji_checked);
      overlay = (E) view.findViewById(R.id.ar_overlayer);
    }
  }

  interface OnItemClickListener {
    void onItemLongClick(View view, int position);

    void onItemClick(View view, int position);
  }

}
