/*
 * Horizontal list of suggested keywords, each shown as a text chip sized to its own text.
 * setSuggestions replaces the list and redraws it. When historyPresent is true, the first keyword
 * is treated as a history entry and gets a small history icon, side padding and a wider chip. Taps
 * go to the base adapter's listener with the tapped TextView and its position, so the listener can
 * read the keyword back from the view.
 */
package com.baidu.input.emotion.type.tietu.search;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;

import java.util.List;

/**
 * 说明: 表情搜索模块，推荐词显示Adapter
 */
public class TietuSearchAdapter extends AbsRecyclerViewAdapter {

    private Context context;
    /**
     * This may be null, and getItemCount then reports zero, which is how a caller empties the
     * list.
     */
    private List<String> keywords;
    private boolean showHistory;

    public TietuSearchAdapter(Context context) {
        this.context = context;
    }

    public void setSuggestions(List<String> keywords, boolean historyPresent) {
        this.keywords = keywords;
        this.showHistory = historyPresent;
        notifyDataSetChanged();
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
                R.layout.tietu_search_suggest_item, parent, false));
    }

    public void bindItem(MyHolder holder, int position) {
        TextView textView = holder.label;
        textView.setText(keywords.get(position));

        // Only position 0 can carry the icon. Both branches set the icon, padding and width
        // because views are recycled, and a chip that once showed history must lose it.
        if (showHistory && position == 0) {
            Drawable historyIcon = context.getResources().getDrawable(R.drawable.icon_history);
            historyIcon.setBounds(0, 0, PixelUtils.dip2px(context, 12.0F), PixelUtils.dip2px(context, 12.0F));
            textView.setPadding(PixelUtils.dip2px(context, 12.0F), 0, PixelUtils.dip2px(context, 12.0F), 0);
            // The width is the text width plus 45dp, which covers 12dp of padding on each side, a
            // 12dp icon and a 5dp gap before the text, with 4dp to spare.
            textView.getLayoutParams().width =
                    measureTextWidth(keywords.get(position)) + PixelUtils.dip2px(context, 45.0F);
            textView.setCompoundDrawables(historyIcon, null, null, null);
            textView.setCompoundDrawablePadding(PixelUtils.dip2px(context, 5.0F));
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setPadding(0, 0, 0, 0);
            // Plain chips get no icon and no padding, and their width is the measured text width
            // plus a fixed 28dp.
            textView.getLayoutParams().width =
                    measureTextWidth(keywords.get(position)) + PixelUtils.dip2px(context, 28.0F);
        }

        textView.setOnClickListener(view -> clickListener.onItemClick(textView, position));
    }

    @Override
    public int getItemCount() {
        return keywords == null ? 0 : keywords.size();
    }

    /**
     * A fresh Paint at 13dp is used, and getTextBounds gives the width of the drawn glyphs, which
     * can be slightly less than the advance width.
     */
    private int measureTextWidth(String text) {
        Paint paint = new Paint();
        paint.setTextSize(PixelUtils.dip2px(context, 13.0F));
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public MyHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tietu_suggest_btn);
        }
    }
}
