/*
 * Feeds a practically endless RecyclerView of CountDownImageView items that cycle through three
 * record types, highlighting the item at selectedPosition. Each bound view carries its position as
 * a tag, so onClick can pass that position to the OnItemClickListener.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.emotion.R;

public class GalleryAREmotionRecylerAdapter extends RecyclerView.Adapter<GalleryAREmotionRecylerAdapter.ViewHolder>
        implements View.OnClickListener {

    private int selectedPosition;
    // record types shown in turn
    private int[] recordTypes = {258, 259, 257};

    @Override
    public GalleryAREmotionRecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.aritem_countdownshow, parent, false);
        layout.setOnClickListener(this);

        return new GalleryAREmotionRecylerAdapter.ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The inflated layout root must be a CountDownImageView, because itemView is cast to it.
        CountDownImageView view = (CountDownImageView) holder.itemView;
        // Positions repeat the three types in order: position 4 gives 4 % 3 = 1, which is type
        // 259.
        view.setRecordType(recordTypes[position % recordTypes.length]);
        boolean isCurrClick = selectedPosition == position;
        view.setDrawable(isCurrClick);
        holder.imageView.setImageDrawable(isCurrClick ? view.getFocusDrawable() : view.getUnFocusedDrawable());
        // The tag holds the boxed position that onClick unboxes and passes to the listener.
        holder.itemView.setTag(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view_occupy_show);
        }
    }

    private OnItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE makes the list practically endless. The modulo in onBindViewHolder
        // keeps every index into recordTypes in range.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
