/*
 * Creates and fills rows for a search hint list. newView inflates cell_search_item and keeps its
 * name view in a Holder stored as the view tag; bindView reads that tag to set the text and click
 * listener.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;

public class SearchHintInflater {
    static class Holder {
        TextView nameView;

        private Holder() {
        }
    }

    protected LayoutInflater inflater;

    public SearchHintInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public int getViewTypeCount() {
        return 0;
    }

    public int getItemViewType() {
        return 0;
    }

    public View newView() {
        View view = inflater.inflate(R.layout.cell_search_item, null);
        Holder holder = new Holder();
        holder.nameView = (ImeTextView) view.findViewById(R.id.name);
        view.setTag(holder);
        return view;
    }

    public void bindView(View view, String item, View.OnClickListener listener) {
        // The view must come from newView, because its tag is cast to Holder.
        Holder holder = (Holder) view.getTag();
        holder.nameView.setText(item);
        holder.nameView.setOnClickListener(listener);
    }
}
