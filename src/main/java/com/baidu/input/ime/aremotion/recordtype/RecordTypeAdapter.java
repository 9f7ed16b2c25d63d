package com.baidu.input.ime.aremotion.recordtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The names of the record types (video, gif, capture) in an AutoLocateHorizontalView; the selected
 * one is drawn white. A tap moves the strip to the tapped type.
 */
public class RecordTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final ColorStateList TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}},
            new int[]{Color.WHITE, 0x99FFFFFF});

    private final Context context;
    private final String[] types;
    private final OnClickItemListener listener;

    public RecordTypeAdapter(Context context, String[] types, OnClickItemListener listener) {
        this.context = context;
        this.types = types;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(TEXT_COLORS);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(types[position]);
        text.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getParent() instanceof AutoLocateHorizontalView) {
                ((AutoLocateHorizontalView) v.getParent()).moveToPosition(adapterPosition);
            }
            if (listener != null) {
                listener.onItemClick(adapterPosition, types[adapterPosition]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.length;
    }

    public interface OnClickItemListener {
        void onItemClick(int position, String type);
    }
}
