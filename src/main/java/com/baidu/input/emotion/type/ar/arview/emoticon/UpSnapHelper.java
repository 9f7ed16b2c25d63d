/*
 * Snaps the EmoticonPageLayoutManager card stack to a whole item, using the fling velocity as the
 * direction. SnapHelper calls findTargetSnapPosition on a fling, and calls findSnapView followed
 * by calculateDistanceToFinalSnap when scrolling settles. pendingPosition carries the velocity
 * from the first call to the second.
 */
package com.baidu.input.emotion.type.ar.arview.emoticon;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.support.v7.widget.SnapHelper;

public class UpSnapHelper extends SnapHelper {

    /**
     * Holds the last fling velocity, and only its sign matters to getSnapPosition. It is reset
     * after each findSnapView, so a settle without a fling rounds down to the lower item.
     */
    private int pendingPosition;

    /**
     * Returns null for any other layout manager. The offset goes on x or y depending on canScrollHorizontally().
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = null;
        if (layoutManager instanceof EmoticonPageLayoutManager) {
            out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                out[0] = ((EmoticonPageLayoutManager) layoutManager).getOffsetForPosition(layoutManager.getPosition(targetView));
                out[1] = 0;
            } else {
                out[0] = 0;
                out[1] = ((EmoticonPageLayoutManager) layoutManager).getOffsetForPosition(layoutManager.getPosition(targetView));
            }
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View targetView = null;
        if (layoutManager instanceof EmoticonPageLayoutManager) {
            int targetPos = ((EmoticonPageLayoutManager) layoutManager).getSnapPosition(pendingPosition);
            // The reset comes right after use, so a stale fling direction cannot affect the next
            // idle settle.
            pendingPosition = 0;
            if (targetPos != -1) {
                targetView = layoutManager.findViewByPosition(targetPos);
            }
        }
        return targetView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetPos = -1;
        // canScrollVertically() on EmoticonPageLayoutManager always returns true, so the vertical velocity becomes
        // the snap direction. The cast assumes that manager.
        if (layoutManager.canScrollVertically()) {
            pendingPosition = velocityY;
            targetPos = ((EmoticonPageLayoutManager) layoutManager).getSnapPosition(pendingPosition);
        } else {
            // On the horizontal path only the velocity is stored, and the -1 result tells
            // SnapHelper not to handle the fling.
            pendingPosition = velocityX;
        }
        return targetPos;
    }
}
