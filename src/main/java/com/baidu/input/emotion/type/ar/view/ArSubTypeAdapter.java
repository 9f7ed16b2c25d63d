/*
 * Shows a list of strings as a RecyclerView of text items, drawing the item at selectedIndex in
 * black and every other item in gray. The framework callbacks onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindHolder. A tap on an item's text reports the
 * view and its bound position to the click listener held by the base adapter.
 */
package com.baidu.input.emotion.type.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;

import java.util.List;

public class ArSubTypeAdapter extends AbsRecyclerViewAdapter {
    private Context context;
    private List<String> list;
    private int selectedIndex;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MyHolder instances built by
        // createHolder.
        bindHolder((MyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public MyHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.linear_suggest_text);
        }
    }

    public MyHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Falls back to the parent's context when the context field is not set.
        View view = LayoutInflater.from(context != null ? context : viewGroup.getContext())
                .inflate(R.layout.ar_sub_type_item, viewGroup, false);
        return new MyHolder(view);
    }

    public void bindHolder(MyHolder holder, int position) {
        TextView textView = holder.textView;
        textView.setText(list.get(position));
        // Both branches set a color because holders are reused; without the gray branch a recycled
        // holder would keep the black it got at an earlier position.
        if (position == selectedIndex) {
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTextColor(Color.GRAY);
        }
        textView.setOnClickListener(v -> clickListener.onItemClick(v, position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
