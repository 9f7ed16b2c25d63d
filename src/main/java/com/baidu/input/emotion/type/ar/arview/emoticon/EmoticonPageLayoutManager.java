/*
 * Lays out adapter items as a vertical stack of up to three horizontally centred cards. The front
 * card slides up with the scroll, while the cards behind it sit at fixed 30-pixel steps and are
 * scaled down. onLayoutChildren and scrollVerticallyBy both clamp the shared scrollOffset and then
 * call fillViews, which recycles distant children, scraps the rest and re-adds the visible ones.
 * UpSnapHelper is attached when the RecyclerView attaches, and it uses getSnapPosition and
 * getOffsetForPosition to settle the stack on a whole item.
 */
package com.baidu.input.emotion.type.ar.arview.emoticon;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The single span passed to GridLayoutManager does not place anything, because onLayoutChildren
 * and scrollVerticallyBy are overridden and position every child here.
 */
public class EmoticonPageLayoutManager extends GridLayoutManager {

    private Context context;

    // 当前滑动的偏移量
    private int scrollOffset = 0;

    private UpSnapHelper snapHelper;

    private int itemWidth, itemHeight;

    // 末尾当前页方块露出来的高度
    private int endOffset;

    /**
     * Set on the first non-empty, non-pre-layout pass. Until then getSnapPosition returns -1.
     */
    private boolean hasChild;

    /**
     * Cached in onLayoutChildren so that scrollVerticallyBy can clamp against it without a State.
     */
    private int itemCount;

    private ArCommonAdapter adapter;

    public EmoticonPageLayoutManager(Context context, ArCommonAdapter itemAdapter) {
        super(context, 1);
        this.context = context;
        this.adapter = itemAdapter;
        snapHelper = new UpSnapHelper();
        // These sizes stay fixed for other contexts. For an ARActiivityContract context,
        // onLayoutChildren overwrites them on every layout.
        if (context instanceof ARActiivityContract) {
            itemWidth = ArCommonConfig.DP_279;
            itemHeight = ArCommonConfig.DP_372;
        } else {
            itemWidth = ArCommonConfig.DP_234;
            itemHeight = ArCommonConfig.DP_310;
        }
        endOffset = ArCommonConfig.DP_60;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            return;
        }
        // Pre-layout passes are skipped so that predictive animation passes neither move the
        // offset nor lay out views.
        if (state.isPreLayout()) {
            return;
        }
        if (context instanceof ARActiivityContract) {
            itemWidth = getUsableWidth();
            // Example: a usable width of 900 and a usable height of 1000 give min(1200, 960), so
            // itemHeight is 960.
            itemHeight = (int) Math.min(itemWidth * 4 / 3, getUsableHeight() * 0.96f);
        }
        if (!hasChild) {
            hasChild = true;
        }
        itemCount = getItemCount();
        // Example: with 5 items of height 300, the bound is 900 + endOffset. If endOffset is below
        // itemHeight, firstPosition at the bound is 3, so the last two cards remain in the stack.
        scrollOffset = Math.min(Math.max(0, scrollOffset), (itemCount - 2) * itemHeight + endOffset);
        fillViews(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int pendingOffset = scrollOffset + dy;
        scrollOffset = Math.min(Math.max(0, pendingOffset), (itemCount - 2) * itemHeight + endOffset);
        fillViews(recycler);
        // Returns the distance actually consumed. Example: offset 100, dy 50 and bound 120 give
        // pending 150, new offset 120, and a return value of 20.
        return scrollOffset - pendingOffset + dy;
    }

    private void fillViews(RecyclerView.Recycler recycler) {
        if (getItemCount() == 0) {
            return;
        }
        // Once the offset passes the limit, nothing is laid out or recycled.
        if (scrollOffset > (itemCount - 2) * itemHeight + endOffset) {
            return;
        }
        // Example: scrollOffset 750 and itemHeight 300 give firstPosition 2, offset 150 and
        // position 0.5.
        int firstPosition = (int) Math.floor(scrollOffset / itemHeight);
        // When only the last item or none would be first, the method returns before any recycling
        // or layout.
        if (firstPosition >= adapter.getItemCount() - 1) {
            return;
        }
        int offset = scrollOffset % itemHeight;
        float position = offset * 1f / itemHeight;
        List<EmoticonItemViewInfo> viewsParams = new ArrayList<>();
        final int VISIBLE_APP_COUNT = 3;
        int rawCount = adapter.getItemCount() - firstPosition;
        int lastVisible = Math.min(VISIBLE_APP_COUNT, rawCount);
        for (int index = 0; index < lastVisible; ++index) {
            float tmpPosition = position;
            // The half-gap is an int, so if the usable height does not exceed itemHeight by at
            // least 2 pixels, this breaks at index 0 and no card is placed.
            if ((getUsableHeight() - itemHeight) / 2 * Math.pow(0.8, index + 1) <= 0) {
                break;
            }
            int top;
            if (index == 0) {
                top = getPaddingTop() - offset;
            } else {
                top = getPaddingTop() + index * 30;
            }
            // Deeper cards shrink by 0.97 per level and grow slightly as the front card scrolls
            // away. Example: index 1 at position 0.5 gives 0.97 × 0.985 ≈ 0.955.
            float scaleXY = (float) (Math.pow(0.97F, index) * (0.97F + (1.0F - 0.97F) * tmpPosition));
            EmoticonItemViewInfo info = new EmoticonItemViewInfo(top, scaleXY);
            // Prepending leaves the front card's info last, which the mapping in the add loop
            // relies on.
            viewsParams.add(0, info);
        }

        int lastPosition = firstPosition + VISIBLE_APP_COUNT;
        // Children more than one position outside the visible window are recycled. Children inside
        // it are kept so they can be scrapped and reused.
        for (int index = getChildCount() - 1; index >= 0; --index) {
            View child = getChildAt(index);
            if (child != null) {
                try {
                    int pos = getPosition(child);
                    if (pos <= lastPosition + 1 && pos >= firstPosition - 1) {
                        continue;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    continue;
                }
                removeAndRecycleView(child, recycler);
            }
        }
        // The remaining views are scrapped so they can be re-added in stacking order without a
        // full rebind.
        detachAndScrapAttachedViews(recycler);
        // The deepest card is added first and the front card last, so the front card is drawn on
        // top. The card at firstPosition + order takes the info built for index order.
        for (int order = viewsParams.size() - 1; order >= 0; --order) {
            int itemPosition = firstPosition + order;
            if (itemPosition > adapter.getItemCount() - 1) {
                break;
            }
            Log.i("AREmoticonShowLog", "itemcount = " + adapter.getItemCount() + ", pos = " + itemPosition + "\n");
            View itemView;
            try {
                itemView = recycler.getViewForPosition(itemPosition);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
            EmoticonItemViewInfo info = viewsParams.get(viewsParams.size() - 1 - order);
            addView(itemView);
            measureChild(itemView);
            int l = (getUsableWidth() - itemWidth) / 2;
            int t = info.getTop();
            int r = l + itemWidth;
            int b = info.getTop() + itemHeight;
            layoutDecoratedWithMargins(itemView, l, t, r, b);
            // The pivot is set after layout so that scaling shrinks each card around its own
            // centre.
            itemView.setPivotX(itemView.getWidth() / 2);
            itemView.setPivotY(itemView.getHeight() / 2);
            itemView.setScaleX(info.getScaleXY());
            itemView.setScaleY(info.getScaleXY());
        }

    }

    private void measureChild(View child) {
        child.measure(
                View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
        );
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getOffsetForPosition(int targetPosition) {
        // This is the signed scroll distance that brings targetPosition to the front. Example:
        // target 2, itemHeight 300 and offset 450 give 150.
        return targetPosition * itemHeight - scrollOffset;
    }


    public int getSnapPosition(int moveDirection) {
        int ret = -1;
        // Returns -1 when the stack already rests on a whole item. Example: offset 450 and height
        // 300 give 1.5, so a positive direction returns 2 and zero or negative returns 1.
        if (hasChild && scrollOffset % itemHeight != 0) {
            float mod = (float) scrollOffset * 1f / itemHeight;
            ret = (int) (moveDirection > 0 ? (int) Math.ceil(mod) : Math.floor(mod));
        }
        return ret;
    }

}
