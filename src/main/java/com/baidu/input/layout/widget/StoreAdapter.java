package com.baidu.input.layout.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter of search hint texts; SearchHintInflater makes and binds the rows, and each row
 * hands its click to the listener.
 */
public class StoreAdapter extends BaseAdapter {

    private final SearchHintInflater inflater;
    private final List<String> items = new ArrayList<>();
    private View.OnClickListener listener;

    public StoreAdapter(Context context, SearchHintInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * append false replaces the items; a null array adds none.
     */
    public void setItems(String[] newItems, boolean append) {
        if (!append) {
            items.clear();
        }
        if (newItems != null) {
            items.addAll(Arrays.asList(newItems));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.newView();
        inflater.bindView(view, items.get(position), listener);
        return view;
    }
}
