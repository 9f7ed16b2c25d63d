/*
 * Gallery layout manager whose smooth scroll brings the target item's center to the center of the
 * padded area, at a fixed speed per pixel.
 */
package com.baidu.input.ime.aremotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import android.support.v7.widget.LinearSmoothScroller;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

public class ModifiedGalleryLayoutManager extends GalleryLayoutManager {
    public ModifiedGalleryLayoutManager(int orientation) {
        super(orientation);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        GallerySmoothScroller
                smoothScroller = new GallerySmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    class GallerySmoothScroller extends LinearSmoothScroller {


        public GallerySmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the signed pixels needed to move the view's margin-inclusive center onto the
         * padded center, or 0 when not scrolling horizontally. With width 1000 and no padding, a
         * view spanning 100 to 300 gives 500 - 200 = 300.
         */
        public int calculateDxToCenter(View view) {
            RecyclerView.LayoutManager lm = getLayoutManager();
            if (lm!=null && lm.canScrollHorizontally()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int left = lm.getDecoratedLeft(view) - params.leftMargin;
                int right = lm.getDecoratedRight(view) + params.rightMargin;
                int start = lm.getPaddingLeft();
                int end = lm.getWidth() - lm.getPaddingRight();
                int targetCenter = start + (int) ((end-start)/2f);
                return  targetCenter - (left+(int) ((right-left)/2f));
            } else {
                return 0;
            }
        }

        /**
         * Vertical counterpart of calculateDxToCenter, using top and bottom edges and margins.
         */
        public int calculateDyToCenter(View view) {
            RecyclerView.LayoutManager lm = getLayoutManager();
            if (lm!=null && lm.canScrollVertically()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int top = lm.getDecoratedTop(view) - params.topMargin;
                int bottom = lm.getDecoratedBottom(view) + params.bottomMargin;
                int start = lm.getPaddingTop();
                int end = lm.getHeight() - lm.getPaddingBottom();
                int targetCenter = start + (int) ((end-start)/2f);
                return  targetCenter - (top+(int) ((bottom-top)/2f));
            } else {
                return 0;
            }
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {

            final int dx = calculateDxToCenter(targetView);
            final int dy = calculateDyToCenter(targetView);
            // A straight-line distance gives one duration for both axes; dx 300 and dy 0 give a
            // distance of 300.
            final int distance = (int) Math.sqrt(dx*dx+dy*dy);

            final int time = calculateTimeForDeceleration(distance);

            // A zero distance gives zero time, so no update is made when the target is already
            // centered.
            if (time > 0) {
                // Negated because the action takes a scroll amount, which is opposite to the
                // view's move: shifting the view right by 300 means scrolling by -300.
                action.update(-dx, -dy, time, mDecelerateInterpolator);
            }
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // A fixed 0.6 ms per pixel, independent of screen density.
            return 0.6f;
        }
    }
}
