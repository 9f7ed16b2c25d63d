/*
 * Shows sub-type labels as a list of text rows, read in index order from an ArrayMap whose keys
 * are type ids and whose values are the labels. The caller supplies the map with setSubTypes and
 * the current id with setSelectedType, and binding paints the row whose key matches in black and
 * every other row in grey. A tap stores the tapped key as the new selection, reports the position
 * to the click listener held by the base adapter, and then rebinds all rows so the colours follow
 * the new selection.
 */
package com.baidu.input.emotion.type.tietu.cand.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.util.ArrayMap;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;

/**
 * 说明: 二级分类Adapter
 */
public class TietuSubTypeAdapter extends AbsRecyclerViewAdapter {

    private Context context;
    /**
     * Keys are compared with selectedType and values are shown as text. It must be set before the
     * list asks for getItemCount, which reads it with no null check.
     */
    private ArrayMap<Integer, String> subTypes;
    private int selectedType;

    public TietuSubTypeAdapter(Context context) {
        this.context = context;
    }

    public void setSubTypes(ArrayMap<Integer, String> subTypes) {
        this.subTypes = subTypes;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyHolder createHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(
                R.layout.tietu_sub_type_item, parent, false));
    }

    public void bindItem(MyHolder holder, final int position) {
        TextView textView = holder.label;
        textView.setText(subTypes.valueAt(position));

        // This compares ids, not positions: with keys {3, 7} and selectedType 7, only row 1 is
        // black.
        if (subTypes.keyAt(position) == selectedType) {
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTextColor(0xFF999999);
        }

        holder.itemView.setOnClickListener(view -> {
            selectedType = subTypes.keyAt(position);
            clickListener.onItemClick(view, position);
            // A full refresh is needed because the previously selected row, wherever it is, must
            // turn grey as well.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return subTypes.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public MyHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.linear_suggest_text);
        }
    }
}
