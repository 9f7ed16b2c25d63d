/*
 * Adapts ItemTouchHelper drag and swipe events on a RecyclerView to an IItemTouchListener, passing
 * adapter positions. The allowed directions follow the layout manager: a grid drags in all four
 * directions and does not swipe. A horizontal list drags sideways and swipes vertically, and a
 * vertical list does the reverse. Any other layout manager allows no movement. Long-press drag and
 * swipe are switched by two flags that start false.
 */
package com.baidu.input.gamekeyboard.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private IItemTouchListener listener;
    private boolean swipeEnabled;
    private boolean longPressDragEnabled;

    public ItemTouchCallback(IItemTouchListener iItemTouchListener) {
        this.listener = iItemTouchListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager and would
        // otherwise land in the list branch.
        if (layoutManager instanceof GridLayoutManager) {
            // up | down | left | right
            dragFlags = 15;
            swipeFlags = 0;
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // left | right
                dragFlags = 12;
                // up | down
                swipeFlags = 3;

            } else if (orientation == LinearLayoutManager.VERTICAL) {
                // Vertical list: drag up or down (1|2), swipe left or right (4|8). An orientation
                // matching neither constant leaves both flags at 0.
                dragFlags = 3;
                swipeFlags = 12;
            }
        } else {
            // Layout managers that are neither grid nor linear get no movement flags.
            return 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        boolean moved = false;
        if (null != listener) {
            // Passes the adapter positions of the dragged item and of the item it is over.
            moved = listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returns whatever the listener's onMove reports, or false without a listener.
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (null != listener) {
            // Forwards only the position; the swipe direction is dropped.
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
