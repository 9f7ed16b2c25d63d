/*
 * Builds and fills the rows of a search hint list. Each row inflates cell_search_item and caches
 * its name view in a Holder tag; when bound, it shows the entry's name with the shared click
 * listener. Base sizes are zero and the size setters do nothing.
 */
package com.baidu.input.layout.ciku.cell;

import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.store.AbsStoreInflater;
import com.baidu.input.layout.store.StoreResInfo;

/**
 * 
 * 搜索提示列表布局加载类
 *
 */
public class SearchHintInflater extends AbsStoreInflater {
    /**
     * 为 1 时表示历史记录，显示时钟图标
     */
    public int mType;
    /**
     * 事件监听
     */
    private CellStoreListener clickListener;

    @Override
    public int getBaseWidth() {
        return 0;
    }

    @Override
    public int getBaseHeight() {
        return 0;
    }

    @Override
    public void setItemWidth(int width) {
    }

    @Override
    public void setItemHeight(int height) {
    }

    @Override
    public View createItemView() {
        View view = inflater.inflate(R.layout.cell_search_item, null);
        Holder holder = new Holder();
        holder.nameView = (ImeTextView) view.findViewById(R.id.name);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindItemView(View view, StoreResInfo resInfo) {
        // Bound data has to be a CellStoreInfo, otherwise the cast throws.
        StoreCellView.CellStoreInfo storeInfo = (StoreCellView.CellStoreInfo) resInfo;

        Holder holder = (Holder) view.getTag();
        holder.nameView.setText(storeInfo.name);
        holder.nameView.setOnClickListener(clickListener);
        // A resource id of 0 clears the left icon, so a recycled row from a history list does not
        // keep the clock.
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
                mType == 1 ? R.drawable.history_clock : 0, 0, 0, 0);
    }

    /**
     * 构造方法
     */
    protected SearchHintInflater() {
        super(null);
    }

    static class Holder {
        TextView nameView;

        private Holder() {
        }
    }

}
