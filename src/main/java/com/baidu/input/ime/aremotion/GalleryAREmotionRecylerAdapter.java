/*
 * Feeds an effectively endless strip of countdown image items. Each position cycles through three
 * record types, and the item whose position equals the selected index draws its focused image.
 * Every item shares the adapter as its click listener. A click reads the position stored in the
 * view's tag and passes it to the registered listener.
 */
package com.baidu.input.ime.aremotion;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.emotion.type.ar.armake.CountDownImageView;

public class GalleryAREmotionRecylerAdapter extends RecyclerView.Adapter<GalleryAREmotionRecylerAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * Types repeat by position modulo the array length, so position 4 gets type 1 (4 % 3) and
     * position 5 gets type 2.
     */
    private int[] recordTypes =new int[]{0, 1, 2};
    private OnItemClickListener itemClickListener;
    /**
     * Compared with each bound position; only the matching item gets the focus drawable.
     */
    private int selectedIndex;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aritem_countdownshow, parent, false);
        // One listener serves all items, so the clicked item is identified later from its tag
        // rather than from a captured variable.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.itemView;
        ((CountDownImageView)view).setRecordType(recordTypes[position % recordTypes.length]);
        boolean isSelected=(selectedIndex==position);
        ((CountDownImageView)view).setDrawable(isSelected);
        holder.imageView.setImageDrawable(isSelected?
                ((CountDownImageView) view).getFocusDrawable() : (
                (CountDownImageView) view).getUnFocusedDrawable());
        // Rebinding a recycled view overwrites this tag, so onClick always sees the position that
        // is currently bound.
        view.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Reporting Integer.MAX_VALUE means scrolling practically never reaches an end, and the
        // modulo above keeps the content repeating.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener!=null) {
            itemClickListener.onItemClick(view,(Integer) view.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view_occupy_show);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
