/*
 * RecyclerView adapter that shows each tab item as an icon when it is a Drawable and as text
 * otherwise, sizing every cell to its content plus a fixed extra width. A parallel chosenFlags
 * list, refilled by resetChosenFlags to match the item count, marks the selected position; only
 * text cells show the chosen underline. A click clears the flags, marks the clicked position,
 * redraws all cells and then reports the position to an OnItemClickListener. setChosenIndex lets
 * the owner preselect a tab without redrawing.
 */
package com.baidu.input.emotion.type.ar.armake.view.scrollcate.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.Global;

import java.util.ArrayList;
import java.util.List;

public class EmotionCateAdapter extends RecyclerView.Adapter {
    protected Context context;
    /**
     * Each element must be a Drawable or a String; anything else fails the String cast during
     * binding.
     */
    List<?> items;
    /**
     * One flag per item. setItems refills it with false values, so replace items through setItems
     * rather than by direct assignment.
     */
    List<Boolean> chosenFlags;
    private OnItemClickListener itemClickListener;
    /**
     * Extra width added to each cell: 27.5 dp converted to pixels, for example 82 px at density
     * 3.0.
     */
    private final int extraWidth = (int) (27.5 * Global.density);
    /**
     * Position most recently chosen by a click or by setChosenIndex.
     */
    int lastIndex = 0;

    public EmotionCateAdapter(Context context) {
        this.context = context;
        items = new ArrayList<Object>();
        chosenFlags = new ArrayList<Boolean>();
    }

    /**
     * Keeps a reference to the given list and clears every chosen flag. Call setChosenIndex
     * afterwards to restore a selection.
     */
    public void setItems(List<?> itemsList) {
        this.items = itemsList;
        resetChosenFlags();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCateViewHolder(viewGroup, viewType);
    }

    public EmotionCateVH createCateViewHolder(ViewGroup parent, int viewType) {
        return new EmotionCateVH(
                LayoutInflater.from(context).inflate(R.layout.emotion_cate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCateViewHolder((EmotionCateVH) viewHolder, position);
    }

    public void bindCateViewHolder(final EmotionCateVH holder, final int position) {

        ImageView iconView = holder.iconView;
        TextView textView = holder.textView;
        ImageView chosenLine = holder.chosenLine;
        View parentView = holder.itemView;
        // Sizes the underline to the content width and the cell to content plus extraWidth. For
        // example, an icon measured at 60 px with extraWidth 82 gives a 60 px line and a 142 px
        // cell.
        if (items.get(position) instanceof Drawable) {
            iconView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            iconView.setImageDrawable((Drawable) items.get(position));
            // Measures the icon now, so its width is known without an earlier layout pass.
            iconView.measure(measureSpecFor(iconView.getLayoutParams().width),
                    measureSpecFor(iconView.getLayoutParams().height));
            chosenLine.getLayoutParams().width = iconView.getMeasuredWidth();
            holder.itemView.getLayoutParams().width = iconView.getMeasuredWidth() + extraWidth;
        } else {
            iconView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            String textEmotion = (String) items.get(position);
            textView.setText(textEmotion);
            // Text width is measured with a new Paint set to the TextView's text size.
            chosenLine.getLayoutParams().width = (int) measureTextWidth(textEmotion, textView.getTextSize());
            holder.itemView.getLayoutParams().width = (int) measureTextWidth(textEmotion, textView.getTextSize()) + extraWidth;
        }
        // Icon cells never show the underline, even when chosen.
        if (chosenFlags.get(position) && !(items.get(position) instanceof Drawable)) {
            chosenLine.setVisibility(View.VISIBLE);
        } else {
            chosenLine.setVisibility(View.INVISIBLE);
        }

        if (itemClickListener != null) {
            // The lambda captures this binding's position. notifyDataSetChanged rebinds every cell
            // so each underline is redrawn from the updated flags, and the listener is called only
            // after the flags are set.
            parentView.setOnClickListener(view -> {
                chosenLine.setVisibility(View.VISIBLE);
                resetChosenFlags();
                lastIndex = position;
                chosenFlags.set(position, true);
                notifyDataSetChanged();
                itemClickListener.onItemClick(position);
            });

            // Returning false leaves the long press unconsumed.
            parentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    private void resetChosenFlags() {
        int itemNum = items.size();
        chosenFlags.clear();
        for (int i = 0; i < itemNum; i++) {
            chosenFlags.add(false);
        }
    }

    /**
     * Turns a layout-params size into a measure spec. A size of 0 or more becomes EXACTLY that
     * size, while MATCH_PARENT (-1) or WRAP_CONTENT (-2) becomes UNSPECIFIED, so the drawable's
     * own size decides.
     */
    private static int measureSpecFor(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private float measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * Ignores an index at or beyond the flag count and keeps the current selection. It does not
     * notify the RecyclerView, so callers redraw when needed, as scrollToCategory does.
     */
    public void setChosenIndex(int index) {
        if (index < chosenFlags.size()) {
            for (int i = 0; i < chosenFlags.size(); i++) {
                chosenFlags.set(i, false);
            }
            chosenFlags.set(index, true);
            lastIndex = index;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EmotionCateVH extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;
        ImageView chosenLine;

        public EmotionCateVH(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.emotion_cate_icon);
            textView = (TextView) itemView.findViewById(R.id.emotion_cate_txt);
            chosenLine = (ImageView) itemView.findViewById(R.id.emotion_chosen_line);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int postion);
    }

}
