/*
 * Base RecyclerView adapter that stores one item-click callback; subclasses read the protected
 * listener field to report a click with its view and adapter position.
 */
package com.baidu.input.emotion.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    protected OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }
}
