/*
 * Adapter for the search grid that builds on BaseTietuItemViewAdapter. It inflates a search item
 * layout, sizes every cell as a square derived from Global.scrollOffsetUnit and leaves the content
 * to the presenter. The item count is the presenter's count for subtype 33. Menu, share, delete
 * and selection events are recorded as statistics only when action logging is enabled.
 */
package com.baidu.input.emotion.type.tietu.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.tietu.soft.item.BaseTietuItemViewAdapter;
import com.baidu.input.emotion.type.tietu.soft.item.TietuSoftContract;
import com.baidu.input.emotion.util.Global;

public class TietuSearchViewAdapter extends BaseTietuItemViewAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return createHolder(viewGroup, viewType);
    }

    public TietuSearchViewAdapter(Context context, TietuSoftContract.Presenter presenter) {
        super(context, presenter);
    }

    @Override
    public TietuHolder createHolder(ViewGroup viewGroup, int viewType) {
        return new TietuHolder(LayoutInflater.from(mContext).inflate(R.layout.tietu_search_show_item, viewGroup, false));
    }

    @Override
    public void bindHolder(TietuHolder holder, int position) {
        // Width and height both come from getImageWidth, so each cell is square. For example, a
        // scrollOffsetUnit of 400 gives (int)(204.0) = 204 px on each side, with getSpacing() on
        // all four margins.
        int itemWidth = getImageWidth();
        int marginLeft = getSpacing();
        int marginTop = getSpacing();
        int marginRight = getSpacing();
        int marginBottom = getSpacing();
        // 更新布局
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.imageView.getLayoutParams();
        params.width = itemWidth;
        params.height = getImageWidth();
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;
        presenter.bindItem(holder, position);
    }

    @Override
    protected int getMenuOffset() {
        // Adds the search cand bar's height to the base offset.
        return super.getMenuOffset() + TietuSearchCandView.barHeight;
    }

    @Override
    public void onDeleted() {
        // Statistics counters are only recorded when Macro.ACTION_LOG_ENABLED is set.
        if (Macro.ACTION_LOG_ENABLED)
            ActionLogger.getInstance().addCount(826);
    }

    @Override
    public void onShared() {
        if (Macro.ACTION_LOG_ENABLED)
            ActionLogger.getInstance().addCount(824);
    }

    @Override
    public void onMenuShown() {
        if (Macro.ACTION_LOG_ENABLED)
            ActionLogger.getInstance().addCount(822);
    }

    @Override
    public void onItemSelected(String hotword, int position) {
        // Records "hotword_position", for example "cat_3". The empty-string prefix makes a null
        // hotword become "null_3" rather than throwing.
        if(Macro.ACTION_LOG_ENABLED)
            StatisticsManager2.getInstance().addString(50228, "" + hotword + "_"
                    + position);

    }

    @Override
    public int getImageWidth() {
        // 51% of scrollOffsetUnit, truncated toward zero.
        return (int) (Global.scrollOffsetUnit * 0.51);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same view type, 1.
        return 1;
    }


    @Override
    public int getItemCount() {
        // Counts only the presenter's items for subtype 33, matching what performSearch loads.
        return presenter.getCountForType(33);
    }
}
