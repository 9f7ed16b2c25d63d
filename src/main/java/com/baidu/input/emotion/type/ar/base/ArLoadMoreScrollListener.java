/*
 * Watches a RecyclerView that uses a GridLayoutManager and, when scrolling goes idle or settling,
 * reports the visible range and may ask an ArBaseLoadAdapter to load more. onScrolled records
 * whether the latest movement was upward. onScrollStateChanged combines that flag with the
 * adapter's item count, the threshold, the adapter's state and its loading flag to decide whether
 * to call loadMore. The visible range goes to the optional PositionChangeListener only once
 * scrolling is idle.
 */
package com.baidu.input.emotion.type.ar.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArBaseLoadAdapter;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;

/**
 * @ClassName: ArLoadMoreScrollListener
 * @Description: 用于判断加载更多的条件，比如已经后滑到底部、不是第一次刷新等
 */
public class ArLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 往上滑动的标识符
     */
    private boolean scrolledUp = false;

    private int threshold = 0;

    /**
     * 设置阈值threshold，表示滑动到倒数第threshold位默认加载更多数据
     * @param threshold 阈值
     */
    public ArLoadMoreScrollListener(int threshold) {
        this.threshold = threshold;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the sign of the latest dy is kept, so a later downward frame clears the flag; a dy
        // of 0 counts as not upward.
        scrolledUp = dy < 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Both idle and settling run the check, so a fling can start loading before it comes to
        // rest, while the position callback below is limited to idle.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            ArCommonAdapter adapter = (ArCommonAdapter) recyclerView.getAdapter();
            if (layoutManager != null && (layoutManager instanceof GridLayoutManager)) {
                int firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition != RecyclerView.NO_POSITION && positionListener != null) {
                    positionListener.onPositionChanged(firstVisiblePosition, lastVisiblePosition);
                }
                if (adapter instanceof ArBaseLoadAdapter) {
                    ArBaseLoadAdapter lad = (ArBaseLoadAdapter) adapter;
                    // Nothing loads when no item is laid out or the adapter is empty; an
                    // ArBaseLoadAdapter reports 0 items for an empty list, so a lone footer never
                    // triggers a load.
                    if (lastVisiblePosition == RecyclerView.NO_POSITION || adapter.getItemCount() == 0) {
                        return;
                    }
                    /**
                     * 也可以在这里做下面三个事情：
                     * 1、避免重复加载
                     * 2、滚动到底部，不是第一次的时候才加载更多
                     * 3、上次已经没有更多了，提示完就不用再进行加载了
                     */
                    // 19: 已没有更多数据的状态
                    if (adapter.getItemCount() - this.threshold <= lastVisiblePosition && !scrolledUp && lad.getState() != 19 && !lad.isLoading()) {
                        // For example, with 31 items (30 content items plus the footer) and
                        // threshold 3, loading starts once the last visible position reaches 28,
                        // provided the last scroll was not upward, the state is not 19 and no load
                        // is running.
                        lad.loadMore();
                    }
                }
            }
        }
    }

    public void setPositionChangeListener(PositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    private PositionChangeListener positionListener;

    public interface PositionChangeListener {
        void onPositionChanged(int firstVisibility, int lastVisibility);
    }
}
